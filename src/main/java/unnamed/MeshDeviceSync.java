/*
 * Keeps the in-memory device and group tables in MeshState, and their database copies, in line
 * with the cloud mesh SDK. loadRoomAndGroups and loadSubDevices fetch cloud lists on the
 * TaskScheduler. A sub-device fetch leads to refreshDevices, which marks devices offline, rebuilds
 * status, names and types from the cached beans, adds new devices, drops ones the cloud lacks and
 * notifies the refresh listener. As an IMeshDevListener it also applies pushed dp and
 * online/offline changes, but only while TelinkLightService is not logged in. Device types are
 * then refined from the cloud product-id table through formListener.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.interfaces.RefreshDataInterface;
import com.braralor.smartmesh.ui.interfaces.SynDevFormListener;

import java.util.ArrayList;
import java.util.List;

public class MeshDeviceSync implements IMeshDevListener {

    private static final String TAG = "re";

    private static MeshDeviceSync instance;
    /**
     * The single UI callback target for group and device refreshes, replaced by each
     * setRefreshListener call.
     */
    private RefreshDataInterface refreshListener;
    /**
     * Counts the cloud gateways reported online during the current refreshDevices pass. It is
     * reset at the start of each pass and decides whether all devices are forced offline at the
     * end.
     */
    private int onlineGatewayCount;

    public void setRefreshListener(RefreshDataInterface refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Lazy creation under the class lock; the inner check stops two threads from each building an
     * instance.
     */
    public static MeshDeviceSync getInstance() {
        if (instance == null) {
            synchronized (MeshDeviceSync.class) {
                if (instance == null) {
                    instance = new MeshDeviceSync();
                    return instance;
                }
            }
        }
        return instance;
    }

    public void loadRoomAndGroups() {
        // Nothing happens until MeshState.blueMeshInstance is set. The cloud request itself runs
        // on the TaskScheduler.
        if (MeshState.blueMeshInstance == null) return;
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MeshState.blueMeshInstance.getRoomAndGroupList(new IGetMeshRoomAndGroupListCallback() {
                    @Override
                    public void onSuccess(List<BlueMeshRoomBean> blueMeshRoomBeans, List<BlueMeshGroupBean> blueMeshGroupBeans) {
                        // An empty or null cloud group list deletes every local group from memory
                        // and from the database. The loop runs from the end so removals do not
                        // shift unvisited indices.
                        if (blueMeshGroupBeans == null || blueMeshGroupBeans.size() == 0) {
                            for (int i = MeshState.groups.size() - 1; i >= 0; i--) {
                                MeshGroup group = MeshState.groups.valueAt(i);
                                MeshState.groups.remove(group.localId);
                                GroupDao.getInstance().deleteGroup(group);
                            }
                            if (refreshListener != null) refreshListener.refreshGroup();
                            return;
                        }

                        for (BlueMeshGroupBean bean : blueMeshGroupBeans) {
                            // The cloud's local id is a hex string; for example, "8001" parses to
                            // 32769. An id that is still free in the database means the group is
                            // new locally. Such a group is built with an empty member list, a
                            // default DeviceStatus and a cloud group handle, then inserted and
                            // cached.
                            int localID = Integer.parseInt(bean.getLocalId(), 16);
                            if (GroupDao.getInstance().isGroupIdFree(localID)) {
                                MeshGroup group = new MeshGroup();
                                group.devices = new SparseArray<>();
                                group.blueMeshGroup = TuyaBlueMesh.newMeshGroupInstance(bean.getId());
                                group.name = bean.getName();
                                group.groupType = 0;
                                group.groupId = bean.getId();
                                group.localId = Integer.parseInt(bean.getLocalId(), 16);
                                group.status = 0;
                                group.statusInfo = new DeviceStatus();
                                GroupDao.getInstance().insertGroup(group);
                                MeshState.groups.put(group.localId, group);
                                continue;
                            }
                            //涂鸦端与本地都存在的组，云端的组名称取最新的
                            MeshGroup group = MeshState.groups.get(localID);
                            // A group that is in the database but not in MeshState.groups is
                            // skipped here, so its name is not updated.
                            if (group != null && !group.name.equals(bean.getName()))
                                group.name = bean.getName();
                        }
                        // Pruning pass: any cached group whose groupId matches no cloud bean is
                        // removed from memory and the database. Groups added in the loop above
                        // always match their own bean, so they survive.
                        for (int i = MeshState.groups.size() - 1; i >= 0; i--) {
                            MeshGroup group = MeshState.groups.valueAt(i);

                            boolean removed = true;
                            for (BlueMeshGroupBean groupBean : blueMeshGroupBeans) {
                                if (groupBean.getId() == group.groupId)
                                    removed = false;
                            }
                            if (removed) {
                                MeshState.groups.remove(group.localId);
                                GroupDao.getInstance().deleteGroup(group);
                            }
                        }

                        if (refreshListener != null) refreshListener.refreshGroup();
                    }

                    // Errors are ignored, so the local group table stays as it was and no refresh
                    // is sent.
                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
        });
    }

    public void loadSubDevices() {
        if (MeshState.blueMeshInstance == null) return;
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MeshState.blueMeshInstance.getSubDevList(new IBlueMeshGetSubDevListCallback() {
                    @Override
                    public void onSuccess(ArrayList<BlueMeshSubDevBean> blueMeshSubDevBeans) {
                        // The fetched list itself is not used. refreshDevices reads the SDK's
                        // cached getMeshSubDevList instead.
                        refreshDevices();
                    }

                    @Override
                    public void onError(String code, String error) {
                        // Failures only show a toast; local state is left untouched.
                        AppUtils.showToast(error);
                    }
                });
            }
        });
    }

    /**
     * Sets every cached device to OFFLINE and refreshes it. A null device table makes this a
     * no-op.
     */
    public void markAllOffline() {
        if (MeshState.devices == null) {
            return;
        }
        for (int i = 0; i < MeshState.devices.size(); i++) {
            MeshDevice device = MeshState.devices.valueAt(i);
            device.connectionStatus = ConnectionStatus.OFFLINE;
            device.refresh();
        }

    }

    /**
     * Every device starts OFFLINE and regains a status only from the beans below. synchronized
     * covers only markAllOffline and the queuing of the task, because the task body runs later on
     * the TaskScheduler.
     */
    public synchronized void refreshDevices() {
        markAllOffline();
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onlineGatewayCount=0;

                // An empty or null cloud list replaces the device table with an empty one without
                // touching the database. The stale-device removal that follows then has nothing to
                // visit.
                if (MeshState.blueMeshInstance.getMeshSubDevList() != null && MeshState.blueMeshInstance.getMeshSubDevList().size() > 0) {
                    for (BlueMeshSubDevBean bean : MeshState.blueMeshInstance.getMeshSubDevList()) {
                        if (bean.getModuleMap().getBluetooth() != null && bean.getModuleMap().getWifi() == null) {//这个bean是涂鸦蓝牙子设备
                            String nodeId = bean.getNodeId();
                            // nodeId is hex; for example, "1A" gives address 26.
                            Integer address = Integer.parseInt(nodeId, 16);
                            Log.i(TAG,"devId=="+nodeId+"PID=="+bean.getProductId());
                            Boolean on;
                            int brightness = 0;
                            if (bean.getDps() != null) {
                                // dp "1" is on/off and dp "3" is brightness, read only when on, so
                                // an off device, or one without dp "3", gets 0. Beans without dp
                                // "1" are neither updated nor inserted.
                                if (bean.getDps().containsKey("1")) {
                                    // dp "1" must be a Boolean and dp "3" an Integer for these
                                    // casts to succeed.
                                    on = (Boolean) bean.getDps().get("1");
                                    if (on && bean.getDps().containsKey("3")) {
                                        brightness = (int) bean.getDps().get("3");
                                    }
                                    MeshDevice device = MeshState.devices.get(address);
                                    if (device != null) {
                                        // While TelinkLightService is logged in, the status is not
                                        // taken from the cloud, so the device keeps the OFFLINE
                                        // set by markAllOffline. Brightness, name and devId are
                                        // still copied.
                                        if (!TelinkLightService.Instance().isLogin()) {
                                            if (bean.getModuleMap().getBluetooth().getIsOnline())
                                                device.connectionStatus = on ? ConnectionStatus.ON : ConnectionStatus.OFF;
                                            else
                                                device.connectionStatus = ConnectionStatus.OFFLINE;
                                        }
                                        device.brightness = brightness;
                                        device.name = bean.getName();
                                        device.devId = bean.getDevId();
                                        // One product id forces type 49408 and saves it.
                                        // formListener skips devices of that type, so this forced
                                        // value is not replaced later.
                                        if (bean.getProductId().equals("pYQu292X")) {
                                            device.type = 49408;
                                            DeviceDao.getInstance().updateType(device);
                                        }
                                        // Devices still at type 41215 trigger a product-id fetch
                                        // whose answer reaches formListener. ProductIdManager
                                        // ignores repeat requests while one is in flight.
                                        if (device.type == 41215)
                                            ProductIdManager.getInstance().requestProductIds(MeshState.getInstance().getMesh().netId, formListener);
                                        device.refresh();
                                    } else {
                                        // New address: builds a device from the bean, with a type
                                        // derived from the product id by AppUtils.mapKeyToCode. It
                                        // then requests product ids so formListener can refine
                                        // that type, and stores the device in the database and in
                                        // the table.
                                        MeshDevice meshDevice = new MeshDevice();
                                        if (bean.getModuleMap().getBluetooth().getIsOnline())
                                            meshDevice.connectionStatus = on ? ConnectionStatus.ON : ConnectionStatus.OFF;
                                        else
                                            meshDevice.connectionStatus = ConnectionStatus.OFFLINE;
                                        meshDevice.brightness = brightness;
                                        meshDevice.alarms = new SparseArray<>();
                                        meshDevice.productId = bean.getProductId();
                                        meshDevice.type = AppUtils.mapKeyToCode(meshDevice.productId);
                                        meshDevice.deviceStatus = new DeviceStatus();
                                        meshDevice.name = bean.getName();
                                        meshDevice.devId = bean.getDevId();
                                        meshDevice.meshAddress = address;
                                        ProductIdManager.getInstance().requestProductIds(MeshState.getInstance().getMesh().netId, MeshDeviceSync.this.formListener);

                                        meshDevice.refresh();
                                        DeviceDao.getInstance().insertDevice(meshDevice);
                                        MeshState.devices.put(meshDevice.meshAddress, meshDevice);

                                    }
                                }
                            }
                        } else if (bean.getModuleMap().getWifi() != null && bean.getModuleMap().getBluetooth() != null) {//这个bean是涂鸦 搜索到的网关
                            //网关在线则计数
                            if (bean.getModuleMap().getWifi().getIsOnline()) {
                                onlineGatewayCount++;
                                continue;
                            }
                            //网关离线，标记绑定网关下的子设备离线
                            for (int i = 0; i < MeshState.getInstance().getMesh().mGateWayArray.size(); i++) {
                                BindGatewayBean bindGatewayBean = MeshState.getInstance().getMesh().mGateWayArray.valueAt(i);
                                if (bean.getDevId().equals(bindGatewayBean.gatewayWifiDevId)) {
                                    MeshDevice meshDevice = MeshState.devices.get(bindGatewayBean.meshId);
                                    if (meshDevice != null) {
                                        meshDevice.connectionStatus = ConnectionStatus.OFFLINE;
                                        meshDevice.refresh();
                                    }
                                }
                            }
                        }
                    }
                    // With no online gateway at all, every device is forced to OFFLINE again,
                    // overriding statuses set above. For example, two gateways that are both
                    // offline leave every device OFFLINE.
                    if (onlineGatewayCount <= 0)
                        markAllOffline();
                } else {
                    //清空列表
                    MeshState.devices = new SparseArray<>();
                }
                // Stale removal and the refresh callback run on both branches.
                removeStaleDevices();
                if (refreshListener != null) refreshListener.refreshData();
            }
        });
    }

    private void removeStaleDevices() {
        // The loop runs from the end so removing an entry keeps unvisited indices valid. A device
        // is dropped from the database and the table when the SDK has no sub-device bean for its
        // devId.
        for (int i = MeshState.devices.size() - 1; i >= 0; i--) {
            MeshDevice device = MeshState.devices.valueAt(i);
            //云端已不存在该设备，从本地删除
            if (MeshState.blueMeshInstance.getMeshSubDevBean(device.devId) == null) {
                DeviceDao.getInstance().deleteDevice(device);
                MeshState.devices.remove(device.meshAddress);
            }
        }
    }

    @Override
    public void onDpUpdate(String nodeId, String dps) {
        // Cloud dp updates apply only when the Telink service is absent or not logged in. nodeId is
        // hex.
        if (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()) {
            int address = Integer.parseInt(nodeId, 16);
            MeshDevice meshDevice = MeshState.devices.get(address);
            Log.i(TAG, "device:" + (meshDevice != null ? meshDevice.meshAddress : null));
            if (meshDevice != null) {
                JSONObject jsonObject = JSON.parseObject(dps);
                // dp "1" must be Boolean; without it the device keeps its on state. When off, or
                // without dp "3", brightness keeps its previous value.
                boolean on = jsonObject.containsKey("1") ? (boolean) jsonObject.get("1") : meshDevice.connectionStatus == ConnectionStatus.ON;
                meshDevice.connectionStatus = on ? ConnectionStatus.ON : ConnectionStatus.OFF;
                if (on && jsonObject.containsKey("3"))
                    meshDevice.brightness = (int) jsonObject.get("3");
                meshDevice.refresh();
                // Notifies only the one changed device rather than asking for a full refresh.
                if (refreshListener != null) refreshListener.refreshData(meshDevice);
            }
        }
    }

    /**
     * Shared callback for the ProductIdManager requests made in refreshDevices. It recomputes
     * device types from the cloud product-id table; start and failure are ignored.
     */
    SynDevFormListener formListener = new SynDevFormListener() {
        @Override
        public void onSynDevStart() {

        }

        @Override
        public void onSynDevSuccess(SparseArray<DeviceBindInfo> deviceBindInfoSparseArray) {
            if (deviceBindInfoSparseArray.size() == 0) return;
            for (int i = 0; i < deviceBindInfoSparseArray.size(); i++) {
                DeviceBindInfo info = deviceBindInfoSparseArray.valueAt(i);
                MeshDevice meshDevice = MeshState.devices.get(info.meshAddress);
                if (meshDevice != null) {
                    // Devices forced to 49408 by the product-id rule in refreshDevices keep that
                    // type.
                    if (meshDevice.type == 49408) continue;
                    // The type is the product code shifted left by 8 plus the bound typeCode. For
                    // example, a codeToValue result of 3 and a typeCode of 5 give 768 + 5 = 773.
                    // The new type is saved to the database.
                    meshDevice.type = CodeTable.codeToValue(meshDevice.productId) << 8;
                    meshDevice.type += info.typeCode;
                    meshDevice.refresh();
                    DeviceDao.getInstance().updateType(meshDevice);
                }
            }
            if (refreshListener != null) refreshListener.refreshData();
        }

        @Override
        public void onSynDevFail(String errorMsg) {

        }
    };

    @Override
    public void onStatusChanged(List<String> online, List<String> offline) {
        // The node ids now online and now offline. Both are ignored while Telink is logged in.
        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
            return;
        }
        Log.i(TAG, "list==" + JSON.toJSONString(online) + "list1==" + JSON.toJSONString(offline));
        if (online != null && online.size() != 0) {
            for (String nodeId : online) {
                //长度超过5的是网关，跳过
                if (nodeId.getBytes().length > 5) continue;
                // Short node ids are hex mesh addresses. Addresses unknown to MeshState.devices
                // are ignored.
                int address = Integer.parseInt(nodeId, 16);
                MeshDevice device = MeshState.devices.get(address);
                if (device != null) {
                    device.connectionStatus = ConnectionStatus.ON;
                    device.refresh();
                }
            }
        }
        if (offline != null && offline.size() != 0) {
            for (String nodeId : offline) {
                //网关离线，重新同步设备列表
                if (nodeId.getBytes().length > 5) {
                    // An offline gateway triggers a full refreshDevices pass, which runs later on
                    // the TaskScheduler. The loop goes on with the other ids.
                    refreshDevices();
                    continue;
                }
                int address = Integer.parseInt(nodeId, 16);
                MeshDevice device = MeshState.devices.get(address);
                if (device != null) {
                    device.connectionStatus = ConnectionStatus.OFFLINE;
                    device.refresh();
                }
            }
        }
        // The listener is notified once after both lists are processed, even when neither list
        // changed anything.
        if (refreshListener != null) refreshListener.refreshData();
    }

    @Override
    public void onRawDataUpdate(byte[] data) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
        // This is only logged; no device status changes here.
        Log.i(TAG, "s==:" + devId + "b is ok" + status);
    }


}
