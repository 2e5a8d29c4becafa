// Stand-in for the cloud SDK (com.tuya): the signed-in account as the app reads it, written from the app's
// call sites.
package com.tuya.smart.android.user.bean;

public class User {
    private String nickName;
    /** Where the uploaded avatar is kept; "" when none was uploaded. */
    private String headPic;

    public String getNickName() {
        return nickName;
    }

    public String getHeadPic() {
        return headPic;
    }
}
