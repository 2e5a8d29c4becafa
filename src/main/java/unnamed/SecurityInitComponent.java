/*
 * Security-component initializer whose interface method a delegates to initSecurity, which calls
 * SecurityInitializer.initialize with the context, null and true and returns its int result.
 */
package unnamed;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;

public class SecurityInitComponent implements IInitializeComponent {
    SecurityInitializer provider = new SecurityInitializer();

    @Override
    public int a(Context context) throws SecException {
        return initSecurity(context);
    }

    public int initSecurity(Context context) throws SecException {
        return provider.initialize(context, null, true);
    }
}
