// Stand-in for Google Analytics (play-services-analytics): the served 8.4.0 build cannot run beside
// play-services-basement 18. An analytics service is not rebuilt: hits are kept on the device and never sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
