// Stand-in for com.sangcomz:FishBun's album screen (not served): it finds no photos and closes at once with
// RESULT_CANCELED.
package com.sangcomz.fishbun.ui.album;

import android.app.Activity;
import android.os.Bundle;

public class AlbumActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
