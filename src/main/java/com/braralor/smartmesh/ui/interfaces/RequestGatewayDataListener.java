package com.braralor.smartmesh.ui.interfaces;

public interface RequestGatewayDataListener {
    /**
     * Success tells whether the gateway at meshAddress is bound.
     */
    void requestSuccess(boolean isGatewayBound, int meshAddress);
    void requestFail(String msg);
}
