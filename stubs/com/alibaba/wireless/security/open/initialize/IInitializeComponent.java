// Stand-in for the Alibaba wireless security SDK's IInitializeComponent and its IInitFinishListener,
// written from SecurityInitComponent (implements a(Context)) and SecurityInitializer (keeps a set
// of listeners and calls none of their members).
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {

    int a(Context context) throws SecException;

    interface IInitFinishListener {
    }
}
