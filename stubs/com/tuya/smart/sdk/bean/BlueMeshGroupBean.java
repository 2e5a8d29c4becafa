// Stand-in for the cloud SDK (com.tuya): a group of a mesh as the cloud lists it, written from the app's call sites.
package com.tuya.smart.sdk.bean;

public class BlueMeshGroupBean {
    private long id;
    /** The group's mesh address in hex, e.g. "8001". */
    private String localId;
    private String name;

    public long getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }
}
