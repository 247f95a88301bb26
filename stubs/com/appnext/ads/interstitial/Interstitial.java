// Stand-in for the Appnext interstitial ad, which no registry serves: it shows no ads, it only
// logs each call. A load completes through the main thread's queue, as a real one would.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Interstitial {
    private static final String TAG = "Interstitial";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /**
     * The context and placement id are ignored here, while Appnext's interstitial uses the
     * placement id to choose its ads.
     */
    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        Log.i(TAG, "showAd");
        loaded = false;
    }
}
