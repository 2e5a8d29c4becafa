/*
 * Callbacks for alarm data: a SparseArray of AlarmBean or a failure message, a saved position, and
 * per-alarm status-change results carrying the affected AlarmBean.
 */
package com.braralor.smartmesh.ui.interfaces;

import android.util.SparseArray;

import unnamed.AlarmBean;

public interface ReQuestAlarmDataListener {
    void onSuccess(SparseArray<AlarmBean> mesh8BitAlarmModelSparseArray);
    void onFail(String msg);
    void onSaveSuccess(int position);

    void onChangeAlarmStatusSuccess(AlarmBean mesh8BitAlarmModel);
    void onChangeAlarmStatusFail(AlarmBean mesh8BitAlarmModel, String msg);
}
