// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ads, it only logs each call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    /**
     * Only appId reaches the log; returnAds is ignored, unlike StartApp's init, which reads it.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init " + appId);
    }
}
