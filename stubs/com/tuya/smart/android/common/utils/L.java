// Stand-in for the cloud SDK (com.tuya): its debug log, written from the app's call sites.
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
