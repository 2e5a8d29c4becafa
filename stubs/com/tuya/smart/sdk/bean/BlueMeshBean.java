// Stand-in for the cloud SDK (com.tuya): a mesh as the cloud lists it, written from the app's call sites.
package com.tuya.smart.sdk.bean;

public class BlueMeshBean {
    private String meshId;
    private String name;
    private long resptime;

    public String getMeshId() {
        return meshId;
    }

    public String getName() {
        return name;
    }

    public long getResptime() {
        return resptime;
    }
}
