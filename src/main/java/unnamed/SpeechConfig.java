/*
 * Global speech switch; turning it on also creates the SpeechUtility for the given context, while
 * turning it off only clears the flag.
 */
package unnamed;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

public class SpeechConfig {
    public static boolean enabled = true;

    public static void setEnabled(Context context, boolean enabled) {
        SpeechConfig.enabled = enabled;
        if (enabled) {
            SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        }
    }
}
