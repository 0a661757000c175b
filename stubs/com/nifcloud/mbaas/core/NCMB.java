/*
 * Stand-in for the push SDK com.nifcloud.mbaas.core, which the registries here do not serve.
 * Only the members the app calls; it connects to nothing and logs what it was given.
 */
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.util.Log;

public class NCMB {
    private static final String TAG = "NCMB";

    /**
     * Only logs; the real SDK sets up its client with these keys.
     */
    public static void initialize(Context context, String applicationKey, String clientKey) {
        Log.d(TAG, "initialize " + context.getPackageName() + " " + applicationKey + " " + clientKey);
    }
}
