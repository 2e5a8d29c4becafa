package com.braralor.smartmesh.utils;

public interface IVersionCheck {

    void versionCheck(boolean needUpdate, String targetVersion, String updateUrl, String updateInf);

    /**
     * Failures report only a numeric errCode, not a message string.
     */
    void checkError(int errCode);
}
