/*
 * Initialises the push SDK by passing the caller's context and the two key constants to
 * NCMB.initialize; SplashTest expects exactly these key values in the logged call.
 */
package com.jalrovio;

import android.content.Context;
import android.util.Log;

import com.nifcloud.mbaas.core.NCMB;

/**
 * プッシュ通知(NCMB)の初期化
 */
public class NCMBHelper {
    private static final String TAG = "NCMBHelper";
    private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

    public static void init(Context context) {
        Log.d(TAG, "init");
        NCMB.initialize(context, APPLICATION_KEY, CLIENT_KEY);
    }
}
