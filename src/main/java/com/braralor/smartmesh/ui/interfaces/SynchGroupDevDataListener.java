/*
 * Callbacks returning a SparseArray of Integer on success or a message on failure.
 */
package com.braralor.smartmesh.ui.interfaces;

import android.util.SparseArray;

public interface SynchGroupDevDataListener {
    void onSuccess(SparseArray<Integer> groupSparseArray);
    void onFail(String msg);
}
