// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ads, it only logs each call.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
    private static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "showSplash");
    }

    public void showAd() {
        Log.i(TAG, "showAd");
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }
}
