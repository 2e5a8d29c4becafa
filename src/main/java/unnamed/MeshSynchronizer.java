/*
 * Pulls the account's mesh networks from the server SDK and mirrors them into MeshState and the
 * local DAOs, one network at a time. queryMeshes fetches the list, then syncMeshes walks it by
 * meshIndex: known networks only get a name refresh, while each new one runs a message chain on
 * handler, going through bind info (101), network name (102), devices (100), group list (0), then
 * each group's members (2, then 22 per group), before 222 moves on to the next network. After the
 * last network, local networks missing on the server are deleted and the listener gets
 * refreshSuccess. The steps share the singleton's fields, so overlapping runs would mix their
 * indexes.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.interfaces.ReQuestMeshNetNameListener;
import com.braralor.smartmesh.ui.interfaces.SynDevFormListener;
import com.braralor.smartmesh.ui.interfaces.SynchNetworkDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述:同步蓝牙网络以及设备等等数据
 * <p>
 * 网络、设备以及分组数据保存在MeshState中
 */


public class MeshSynchronizer {
    private static MeshSynchronizer instance;
    private SynchNetworkDataListener listener;
    /**
     * Set by messages 100 and 102; syncNextGroup reads it to resolve group members to mesh
     * addresses in the network being synced.
     */
    String currentNetId = "";
    /**
     * Created lazily by syncMeshes and cleared at the start of each final pass.
     */
    private List<String> removedNetIds;
    private List<BlueMeshBean> meshes;
    /**
     * Bind info of the network being synced, keyed by mesh address; loadSubDevices uses it to
     * compute device types.
     */
    private SparseArray<DeviceBindInfo> bindInfos;
    /**
     * Last name lookup result; an empty MeshNetInfo after a failed lookup.
     */
    private MeshNetInfo netInfo;
    /**
     * Server group list for the current network, walked by groupIndex.
     */
    private List<BlueMeshGroupBean> groups;
    /**
     * groupIndex is a position in groups; meshIndex is a position in meshes, the network list.
     */
    private int groupIndex;
    private int meshIndex;

    /**
     * 当前线程Handler
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        // The handler is built with the instance on Looper.myLooper(), so these steps run on the
        // looper of the thread that first calls getInstance; each step's callback posts the next
        // message, which keeps the steps one after another.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://加载分组
                    loadGroups(currentNetId);
                    break;
                case 2://从第一个分组开始加载
                    // Message 2 restarts at 0 for a newly loaded group list, while 22 advances
                    // within it.
                    groupIndex = 0;
                    syncNextGroup();
                    break;
                case 22://加载下一个分组
                    groupIndex++;
                    syncNextGroup();
                    break;
                case 222://同步下一个蓝牙网络
                    // 222 ends the current network, both after its last group and when it has no
                    // groups.
                    meshIndex++;
                    syncMeshes();
                    break;
                case 100://加载设备及其分组
                    // The network ID arrives in msg.obj and is stored before loading, because the
                    // later group steps read currentNetId.
                    currentNetId = (String) msg.obj;
                    loadSubDevices(currentNetId);
                    break;
                case 101://加载设备的绑定信息
                    loadDeviceForms((Mesh) msg.obj);
                    break;
                case 102://获取网络名称
                    currentNetId = (String) msg.obj;
                    fetchNetName(currentNetId);
                    break;

            }
        }
    };

    public static MeshSynchronizer getInstance() {
        if (instance == null) {
            synchronized (MeshSynchronizer.class) {
                if (instance == null) {
                    instance = new MeshSynchronizer();
                }
            }
        }
        return instance;
    }

    /**
 * 设置同步结果监听
 */
public void setListener(SynchNetworkDataListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * 同步数据
     * 1.从服务器拉取蓝牙网络
     * 2.拉取设备绑定信息以及设备列表
     * 3.拉取分组列表以及分组中的设备
     * 4.通过Handler异步顺序加载
     */

    public void queryMeshes() {
        /**
         *  第一步先查询蓝牙网络，
         */
        TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
            @Override
            public void onError(String code, String msg) {
                // A query failure ends the run before any network is touched.
                if (listener != null) {
                    listener.refreshFail(msg);
                }
            }

            @Override
            public void onSuccess() {
                // meshIndex is reset before the list is replaced, so syncMeshes starts at the
                // first server network.
                meshIndex = 0;
                meshes = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                Log.i("braralor", JSONArray.toJSONString(meshes));
                syncMeshes();
            }
        });
    }


    /**
     * 获取网络名称
     *
     * @param netId 蓝牙网络ID
     */
    public void fetchNetName(final String netId) {
        // Both outcomes continue with message 100, so devices still load after a failed name
        // lookup; only success writes the local name to NetworkDao.
        MeshNameManager.getInstance().requestMeshName(netId, new ReQuestMeshNetNameListener() {
            @Override
            public void onMeshNetNameSuccess(MeshNetInfo netBean) {
                netInfo = netBean;
                NetworkDao.getInstance().updateLocalNameById(netInfo);
                Message message = Message.obtain();
                message.what = 100;
                message.obj = netId;
                handler.sendMessage(message);
            }

            @Override
            public void onMeshNetNameFail(String error) {
                netInfo = new MeshNetInfo();
                Message message = Message.obtain();
                message.what = 100;
                message.obj = netId;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 同步蓝牙网络
     * <p>
     * 和本地已经保存的网络进行比较，没有的网络进行添加，存在的要进行刷新，且要删除本地网络中服务器已不存在的网络（即以服务器为标准）
     */
    private synchronized void syncMeshes() {
        // Runs once per server network and once more past the end. Example: with server networks A
        // and B and local networks A and C, the final pass finds C unmatched, removes it from
        // MeshState.meshes and the database, then reports success.
        if (meshIndex >= meshes.size()) {
            boolean isDelete;
            //全部同步完成
            if (removedNetIds != null) {
                // Cleared rather than recreated, so IDs from an earlier run are not deleted again.
                removedNetIds.clear();
            }
            //求被删除的列表
            for (Map.Entry<String, Mesh> entry : MeshState.meshes.entrySet()) {
                // Linear search: a local network stays only if some server network has the same
                // ID.
                isDelete = true;
                String netId = entry.getValue().netId;
                for (BlueMeshBean mesh : meshes) {
                    if (netId.equals(mesh.getMeshId())) {
                        isDelete = false;
                        break;
                    }
                }
                if (isDelete) {

                    if (removedNetIds == null) {
                        removedNetIds = new ArrayList<>();
                        removedNetIds.add(netId);
                    } else {
                        removedNetIds.add(netId);
                    }
                }
            }
            // Null only when no run has yet found a local-only network; an emptied list falls
            // through to the loop, which removes nothing and reports the same success.
            if (removedNetIds == null) {//本地网络列表和服务器网络列表完全一致
                if (listener != null) {
                    listener.refreshSuccess();
                }
                return;
            }
            //处理本地网络中不在服务器上的网络
            for (int i = 0; i < removedNetIds.size(); i++) {
                String netId = removedNetIds.get(i);
                MeshState.meshes.remove(netId);
                NetworkDao.getInstance().deleteNetworkById(netId);
            }
            if (listener != null) {
                listener.refreshSuccess();
            }


        } else {
            BlueMeshBean blueMesh = meshes.get(meshIndex);
            // A server network missing from the local map is created locally and starts the
            // per-network chain; this call returns, and the walk resumes through message 222 or a
            // device-list error.
            if (!MeshState.meshes.containsKey(blueMesh.getMeshId())) {
                SmartLog.logInfoWithTag("neu_data", "name"+blueMesh);
                // New networks take the server name as both net name and local name, and the
                // server response time as create time.
                Mesh mesh = new Mesh();
                mesh.netName = blueMesh.getName();
                mesh.localName = blueMesh.getName();
                mesh.password = CodeChecker.meshPassword(blueMesh.getName());
                mesh.factoryName = "Lumaco";
                mesh.password = "<MESH_PASSWORD>";
                mesh.factoryPassword = "<MESH_PASSWORD>";
                mesh.createTime = Long.toString(blueMesh.getResptime());
                mesh.netId = blueMesh.getMeshId();
                NetworkDao.getInstance().insertNetwork(mesh);
                // Points the DAOs at the new network before its devices and groups are inserted.
                DeviceDao.getInstance().setNetworkName(mesh.netId);
                GroupDao.getInstance().setNetworkName(mesh.netId);
                MeshState.meshes.put(mesh.netId, mesh);
                // The shared maps are created if missing, because loadSubDevices appends to
                // MeshState.devices.
                if (MeshState.devices == null) {
                    MeshState.devices = new SparseArray<>();
                }
                if (MeshState.groups == null) {
                    MeshState.groups = new SparseArray<>();
                }
                Message message = Message.obtain();
                message.what = 101;
                message.obj = mesh;
                handler.sendMessage(message);
            } else {//存在的直接刷新网络名称
                // Known networks skip the chain: only a changed name is saved, then recursion
                // moves to the next index; synchronized is reentrant, so the nested call does not
                // block.
                Mesh mesh = MeshState.meshes.get(blueMesh.getMeshId());
                if (mesh != null && !mesh.netName.equals(blueMesh.getName())) {
                    mesh.netName = blueMesh.getName();
                    NetworkDao.getInstance().updateNetName(mesh);
                }
                meshIndex++;
                syncMeshes();
            }
        }
    }


    /**
     * 加载设备的绑定信息
     *
     * @param mesh 蓝牙网络
     */

    private void loadDeviceForms(final Mesh mesh) {
        // Drops the previous network's bind info before requesting this network's.
        if (bindInfos != null) {
            bindInfos = null;
        }
        ProductIdManager.getInstance().requestProductIds(mesh.netId, new SynDevFormListener() {
            @Override
            public void onSynDevStart() {
            }

            @Override
            public void onSynDevSuccess(SparseArray<DeviceBindInfo> meshBindInfos) {
                // Stored both here and on the Mesh; the chain continues with the name lookup
                // (102).
                bindInfos = meshBindInfos;
                mesh.mBindBeanSparseArray = meshBindInfos;
                Message message = Message.obtain();
                message.what = 102;
                message.obj = mesh.netId;
                handler.sendMessage(message);
            }

            @Override
            public void onSynDevFail(String error) {
                // A failure is reported and no further message is posted, so the run ends here.
                if (listener != null) {
                    listener.refreshFail(error);
                }
            }
        });

    }


    /**
     * 加载对应蓝牙网络的设备
     * <p>
     *
     * @param netId 蓝牙网络ID
     */
    private void loadSubDevices(final String netId) {
        ITuyaBlueMesh meshInstance = TuyaBlueMesh.newBlueMeshInstance(netId);

        meshInstance.getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> bleDevList) {
                Log.i("neu_data", "device" + JSONObject.toJSONString(bleDevList));
                for (BlueMeshSubDevBean bean : bleDevList) {
                    // Only devices with a Bluetooth module and no Wi-Fi module are kept.
                    if (bean.getModuleMap().getBluetooth() != null && bean.getModuleMap().getWifi() == null) {

                        int type = 0;//设备类型
                        // Node IDs are hex: "1a" becomes 26. A non-hex ID throws
                        // NumberFormatException inside this callback.
                        Integer meshAddress = Integer.parseInt(bean.getNodeId(), 16);
                        int brightness = 0;//设备的状态值
                        Map<String, Object> dps = bean.getDps();
                        /**
                         * 状态数据
                         * 1 : 电源开关状态
                         * 3 : 开启时作为 MeshDevice.brightness
                         */
                        Boolean on;
                        // Devices without dps or without point "1" are skipped. When point "1" is
                        // true, brightness comes from point "3" (0 without it); when false, it is 0.
                        if (dps != null) {
                            if (dps.containsKey("1")) {
                                on = (Boolean) bean.getDps().get("1");
                                if (!on) {
                                    brightness = 0;
                                } else if (dps.containsKey("3")) {
                                    brightness = (int) bean.getDps().get("3");
                                }
                            } else {

                                continue;
                            }
                        } else {
                            continue;
                        }

                        /**
                         * bindInfos 为按网络拉取的设备绑定信息，有数据时用其类型码计算设备类型
                         */


                        if (bindInfos != null && bindInfos.size() != 0) {//兼容处理
                            // Type is the product value shifted left 8 bits plus the bind type
                            // code: product value 1 with typeCode 2 gives 256 + 2 = 258. Product
                            // value 193 gives 193 << 8 = 49408 whatever the bind info holds.
                            int pid = CodeTable.codeToValue(bean.getProductId());
                            if (pid == 193) {
                                type = 193 << 8;
                            } else if (bindInfos.get(meshAddress) != null) {
                                type = (CodeTable.codeToValue(bean.getProductId()) << 8) + bindInfos.get(meshAddress).typeCode;
                            } else {
                                // A device missing from the bind info is typed by its product ID.
                                type = AppUtils.mapKeyToCode(bean.getProductId());
                            }
                        } else {
                            // With no bind info for the network, every device is typed from its
                            // product ID alone.
                            type = AppUtils.mapKeyToCode(bean.getProductId());
                        }

                        MeshDevice meshDevice = new MeshDevice();
                        // The status follows dps point 1, so a switched-off light is stored as OFF
                        // with brightness 0.
                        meshDevice.connectionStatus = on ? ConnectionStatus.ON : ConnectionStatus.OFF;
                        Log.i("PidData", "device==" + meshAddress + "::type==" + type + "，meshAddress" + meshAddress);
                        meshDevice.brightness = brightness;
                        meshDevice.indexes = new SparseArray<DeviceIndex>();
                        meshDevice.type = type;
                        meshDevice.deviceStatus = new DeviceStatus();

                        meshDevice.name = bean.getName();
                        meshDevice.meshAddress = meshAddress;
                        meshDevice.devId = bean.getDevId();
                        meshDevice.productId = bean.getProductId();
                        DeviceDao.getInstance().insertDevice(meshDevice);
                        // Saved both to the database and to the shared map keyed by mesh address;
                        // SparseArray.append replaces an existing entry with the same address.
                        MeshState.devices.append(meshDevice.meshAddress, meshDevice);
                    }
                }
                // Posted after all devices are handled, moving on to the group list (message 0).
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
            @Override
            public void onError(String code, String error) {
                //直接下一个
                if (listener != null) {
                    listener.refreshFail(error);
                }
                // A device-list failure is reported, yet the sync still moves on to the next
                // network.
                meshIndex++;
                syncMeshes();
            }
        });
    }


    /**
     * 加载分组列表
     *
     * @param netId 蓝牙网络ID
     */
    private void loadGroups(String netId) {

        /**
         * 拉取分组以及房间的列表
         */
        ITuyaBlueMesh meshInstance = TuyaBlueMesh.newBlueMeshInstance(netId);
        meshInstance.getRoomAndGroupList(new IGetMeshRoomAndGroupListCallback() {
            @Override
            public void onError(String code, String error) {
                // A group-list failure posts no further message, so the run ends here.
                if (listener != null) {
                    listener.refreshFail(error);
                }
            }

            @Override
            public void onSuccess(List<BlueMeshRoomBean> bleRooms, List<BlueMeshGroupBean> bleGroups) {
                Log.i("neu_data", "group" + JSONObject.toJSONString(bleGroups));
                // No groups: go straight to the next network (222).
                if (bleGroups == null || bleGroups.size() == 0) {
                    Message msg = Message.obtain();
                    msg.what = 222;
                    handler.sendMessage(msg);
                    return;
                }


                if (groups != null) {
                    groups = null;
                }
                // Replaces the previous network's list; message 2 then restarts groupIndex at 0.
                groups = bleGroups;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 处理分组
     */
    private void syncNextGroup() {

        // Past the last group, 222 hands control back to syncMeshes for the next network.
        if (groupIndex < groups.size()) {
            BlueMeshGroupBean blueGroup = groups.get(groupIndex);
            //拉去分组的灯泡的绑定情况
            Log.i("neu_data", JSONObject.toJSONString(blueGroup));

            // Local IDs are hex as well: "8001" becomes 32769.
            int localId = Integer.parseInt(blueGroup.getLocalId(), 16);

            if (blueGroup != null) {
                MeshGroup group = new MeshGroup();
                group.devices = new SparseArray<>();
                group.name = blueGroup.getName();
                group.localId = localId;
                group.groupId = blueGroup.getId();
                group.status = 0;
                // The group is inserted with an empty member list first; members are written later
                // by updateGroupDevice once fetched.
                GroupDao.getInstance().insertGroup(group);
                ITuyaBlueMeshGroup meshGroup = TuyaBlueMesh.newMeshGroupInstance(blueGroup.getId());
                meshGroup.getGroupDevList(new IGroupDevCallback() {
                    @Override
                    public void onError(String code, String error) {
                        // This failure posts no 22, so the remaining groups and networks are not
                        // synced.
                        if (listener != null) {
                            listener.refreshFail(error);
                        }
                    }

                    @Override
                    public void onSuccess(List<BlueMeshSubDevBean> bleGroupDevs) {
                        Log.i("neu_data", "group---device" + JSONObject.toJSONString(bleGroupDevs));
                        // An empty member list keeps the initial empty SparseArray and skips the
                        // database update.
                        if (bleGroupDevs == null || bleGroupDevs.size() == 0) {
                        } else {
                            SparseArray<Integer> devices = new SparseArray<>();
                            for (BlueMeshSubDevBean bleDev : bleGroupDevs) {
                                // Members are matched to mesh addresses through the device rows
                                // inserted for currentNetId; a device with no row is skipped, and
                                // the text found is parsed as decimal, unlike the hex node ID.
                                String meshAddress = DeviceDao.getInstance().findId(bleDev.getDevId(), currentNetId);
                                if (TextUtils.isEmpty(meshAddress)) {
                                    continue;
                                }
                                Integer address = Integer.parseInt(meshAddress);
                                // The address is stored as both key and value.
                                devices.append(address, address);
                            }
                            group.devices = devices;
                            GroupDao.getInstance().updateGroupDevice(group);
                        }
                        Message msg = Message.obtain();
                        // Posted whether or not members were found, so each group advances the
                        // index.
                        msg.what = 22;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                Message msg = Message.obtain();
                msg.what = 22;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 222;
            handler.sendMessage(msg);

        }
    }
}
