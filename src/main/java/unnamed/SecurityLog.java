package unnamed;

import android.util.Log;

/**
 * Log line of the security initialization.
 */
public class SecurityLog {

    private static final String TAG = "SecurityLog";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
