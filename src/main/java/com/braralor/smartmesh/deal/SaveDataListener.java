package com.braralor.smartmesh.deal;

/**
 * 保存资源的监听器
 */
public interface SaveDataListener {
    /**
     * 保存完成
     */
    void onSaveComplete();

    /**
     * 保存数据
     */
    void onSaveData(String fileName, String data);
}
