/*
 * Stand-in for the push SDK com.nifcloud.mbaas.core, which the registries here do not serve.
 * Only the members the app calls; it sends nothing and logs the intent it was given.
 */
package com.nifcloud.mbaas.core;

import android.content.Intent;
import android.util.Log;

public class NCMBPush {
    private static final String TAG = "NCMB";

    /**
     * Only logs; the real SDK records the open for push analytics.
     */
    public static void trackAppOpened(Intent intent) {
        Log.d(TAG, "trackAppOpened " + intent);
    }
}
