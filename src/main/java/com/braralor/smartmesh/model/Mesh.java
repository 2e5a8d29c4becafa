/*
 * Serializable record of one mesh network: factory and user credentials, net and local names,
 * creation time, a share flag and net id, plus int-keyed SparseArrays of device bindings, alarms
 * and gateways and a DeviceStatus.
 */
package com.braralor.smartmesh.model;

import android.util.SparseArray;

import java.io.Serializable;

import unnamed.AlarmBean;
import unnamed.BindGatewayBean;
import unnamed.DeviceBindInfo;
import unnamed.DeviceStatus;

/**
 * 保存Mesh相关信息
 */
public class Mesh implements Serializable {
    private static final long serialVersionUID = 1L;


    public String factoryName;
    public String factoryPassword;
    public String netName;
    public String localName;
    public String password;
    public String createTime;
    public boolean isShare;
    public String netId;


    public SparseArray<DeviceBindInfo> mBindBeanSparseArray;
    public SparseArray<AlarmBean> mAlarmBeanSparseArray;
    public SparseArray<BindGatewayBean> mGateWayArray;
    public DeviceStatus mDayNightBean;

}
