/*
 * Initializes a security component at most once per instance, with the synchronized method
 * serializing concurrent callers, and returns a status code.
 */
package unnamed;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;

import java.util.HashSet;
import java.util.Set;

public class SecurityInitializer {

    private Set<IInitializeComponent.IInitFinishListener> initListeners = new HashSet<IInitializeComponent.IInitFinishListener>();
    private Object lock = new Object();

    /**
     * Set only after every setup call returns without throwing; once true, later calls return 0
     * without reading their arguments.
     */
    boolean initialized = false;

    /**
     * 初始化安全组件
     *
     * @return 0, 初始化成功 1, 初始化失败
     * @throws SecException context 为空时抛出
     */
    public synchronized int initialize(Context context, String appKey, boolean isOusourceEnabled) throws SecException {
        if (!initialized) {
            if (context == null) {
                // A null context throws code 101 and leaves the instance uninitialized, so a later
                // call can retry.
                throw new SecException(101);
            } else {
                // The logged time covers the whole component setup, in milliseconds.
                long start = System.currentTimeMillis();
                //開始初始化
                com.alibaba.wireless.security.framework.b sGuardComponent = com.alibaba.wireless.security.framework.b.a(context);
                sGuardComponent.a(isOusourceEnabled);
                sGuardComponent.a(appKey);
                sGuardComponent.c(sGuardComponent.a());
                initialized = true;
                SecurityLog.log("initialization used time: " + (System.currentTimeMillis() - start) + "");
            }

        }
        // Reaching this line means initialized is already true, so normal returns give 0, and a
        // setup failure leaves the method by an exception instead.
        return !initialized ? 1 : 0;
    }
}
