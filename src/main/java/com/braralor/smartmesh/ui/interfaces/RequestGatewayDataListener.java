package com.braralor.smartmesh.ui.interfaces;

public interface RequestGatewayDataListener {
    /**
     * Gateway presence and count arrive together in one success call.
     */
    void requestSuccess(boolean isExistGateway, int gatewayNum);
    void requestFail(String msg);
}
