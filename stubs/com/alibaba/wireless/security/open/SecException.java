// Stand-in for the Alibaba wireless security SDK's SecException (com.alibaba.wireless.security.open),
// written from SecurityInitializer's call: an exception made from an error code.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {

    public SecException(int errorCode) {
        super("security error " + errorCode);
    }
}
