/*
 * Single callback asking the implementer to hide its refresh text.
 */
package com.braralor.smartmesh.ui.interfaces;

public interface ShowRefreshDataListener {
    void dismissRefreshText();
}
