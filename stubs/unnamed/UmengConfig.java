// Stand-in for the analytics SDK's (com.umeng) configuration, named UmengConfig by the app: a no-op, written
// from the app's call site.
package unnamed;

import android.content.Context;

public class UmengConfig {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
