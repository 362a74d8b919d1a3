// Stand-in for the two ExoPlayer 2.11 Util helpers that kohii 1.1.0.2011003 calls and that the served ExoPlayer 2.14.2
// has moved; build/Remap.java --kohii points kohii's calls here, and each hands on to its ExoPlayer 2.14 form.
package kohii.v1.compat;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.util.Util;

public final class ExoPlayerUtil211 {
    private ExoPlayerUtil211() {}

    /**
     * Gives the type cached by NetworkTypeObserver, which stays unknown until its first broadcast
     * arrives, unlike 2.11, which asked ConnectivityManager on each call.
     */
    public static int getNetworkType(Context context) {
        return NetworkTypeObserver.getInstance(context).getNetworkType();
    }

    public static Looper getLooper() {
        return Util.getCurrentOrMainLooper();
    }
}
