// Stand-in for com.sangcomz:FishBun (the photo album picker, not served): it takes the album's settings and opens no
// album, so no image is picked.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

public class FishBun {
    private FishBun() {
    }

    public static FishBun with(Activity activity) {
        return new FishBun();
    }

    public FishBun setImageAdapter(GlideAdapter adapter) {
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        return this;
    }

    public FishBun setActionBarTitleColor(int color) {
        return this;
    }

    public FishBun setActionBarTitle(String title) {
        return this;
    }

    public FishBun setMaxCount(int count) {
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String text) {
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        return this;
    }

    public FishBun setHomeAsUpIndicatorDrawable(Drawable drawable) {
        return this;
    }

    public FishBun setOkButtonDrawable(Drawable drawable) {
        return this;
    }

    public void startAlbum() {
    }
}
