// Stand-in for the Alibaba wireless security SDK's framework class "b"
// (com.alibaba.wireless.security.framework), with only the calls SecurityInitializer makes.
// The calls do nothing.
package com.alibaba.wireless.security.framework;

import android.content.Context;

public class b {

    public static b a(Context context) {
        return new b();
    }

    public void a(boolean enabled) {
    }

    public void a(String appKey) {
    }

    public String a() {
        return null;
    }

    public void c(String value) {
    }
}
