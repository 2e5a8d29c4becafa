/*
 * Callbacks for a version check: update details on success, or an integer error code.
 */
package com.braralor.smartmesh.utils;

public interface IVersionCheck {

    void versionCheck(boolean needUpdate, String description, String newestVersion, String updateUrl);

    void checkError(int errCode);
}
