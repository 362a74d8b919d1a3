// Stand-in for com.fxn:pix (the camera and gallery picker, not served). It opens no camera and finds no images:
// started for a result, it closes at once with RESULT_CANCELED. A test hands images in by answering the started
// intent with an IMAGE_RESULTS list of file paths.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Pix extends Activity {
    public static final String IMAGE_RESULTS = "image_results";
    public static final String SELECTION_COUNT = "selection_count";

    public static void start(Activity context, int requestCode, int selectionCount) {
        context.startActivityForResult(new Intent(context, Pix.class).putExtra(SELECTION_COUNT, selectionCount), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
