/*
 * Forwards a camera auto-focus result to an Android Handler, using the what code given to
 * setHandler and the success flag as the message object, and each setHandler call arms exactly one
 * delivery.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private Handler handler;
    private int what;

    private static final String TAG = "";

    void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, success);
            // Deliver the focus result after a short delay, then drop the handler
            handler.sendMessageDelayed(message, 1500L);
            handler = null;
        } else {
            // Callbacks that arrive before setHandler, or after the single armed delivery, are
            // only logged and then dropped.
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }

    }
}
