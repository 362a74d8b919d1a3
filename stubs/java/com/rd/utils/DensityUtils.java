// Stand-in for com.romandanylyk:pageindicatorview (not served): pixel to dp conversion.
package com.rd.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
