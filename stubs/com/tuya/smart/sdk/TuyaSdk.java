// Stand-in for the cloud SDK (com.tuya): its start, written from the app's call sites. init loads the
// stand-in cloud (from -Dcloud.file when set).
package com.tuya.smart.sdk;

import android.content.Context;

public class TuyaSdk {

    public static void init(Context context) {
        CloudStore.data();
    }

    public static void setDebugMode(boolean debug) {
    }
}
