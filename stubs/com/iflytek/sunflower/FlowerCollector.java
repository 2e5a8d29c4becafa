// Stand-in for the speech SDK's usage statistics (com.iflytek): a no-op, written from the app's call site.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
    }
}
