/*
 * Brings one group's member list in line with the cloud's view of that group. loadGroupDevices
 * looks the group up in MeshState.groups and asks its cloud group object for its sub-devices. It
 * adds every listed node that is also a known local device, then removes local members that the
 * cloud no longer lists. The resulting device set, or a failure message, goes to the single public
 * listener.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.smartmesh.ui.interfaces.SynchGroupDevDataListener;

import java.util.List;

/**
 * 根据云端情况更新组设备情况
 */
public class GroupDeviceSync {

    private static GroupDeviceSync instance;
    /**
     * Public, and overwritten by each setListener call. This one listener receives results for
     * whichever group was loaded last.
     */
    public SynchGroupDevDataListener listener;
    public static final String TAG = "rg";

    public static GroupDeviceSync getInstance() {
        if (instance == null) {
            synchronized (GroupDeviceSync.class) {
                if (instance == null) {
                    instance = new GroupDeviceSync();
                }
            }
        }
        return instance;
    }

    public void setListener(SynchGroupDevDataListener listener) {
        this.listener = listener;
    }

    public void loadGroupDevices(int groupId) {
        // Only ids above 0x8000 are treated as groups. Any smaller id, including 0x8000 itself,
        // fails at once with a message.
        if (groupId > 0x8000) {
            MeshGroup group = MeshState.groups.get(groupId);
            Log.i(TAG, "group==null?" + (group == null) + "group.mITuyaBlueMeshGroup=null？" + (group == null || group.blueMeshGroup == null));
            if (group != null) {
                if (group.blueMeshGroup != null)    //如果存在群组对象，则先从涂鸦获取数据，判断是否存在，是则在本地保存，否则删除本地组设备的数据
                    group.blueMeshGroup.getGroupDevList(new IGroupDevCallback() {
                        @Override
                        public void onSuccess(List<BlueMeshSubDevBean> list) {
                            // An empty or null cloud list clears the group's devices and hands the
                            // empty set to the listener.
                            if (list == null || list.size() == 0) {
                                group.devices = new SparseArray<>();
                                if (listener != null) listener.onSuccess(group.devices);
                                return;
                            }
                            // Adding pass: node ids are hex strings, and only those shorter than
                            // six bytes are parsed as mesh addresses; for example, "1A" becomes
                            // 26. A node is added only if MeshState.devices knows that address,
                            // and the address is stored as both key and value.
                            for (BlueMeshSubDevBean subDevBean : list) {
                                String nodeId = subDevBean.getNodeId();
                                if (nodeId.getBytes().length < 6) {
                                    int address = Integer.parseInt(nodeId, 16);
                                    MeshDevice device = MeshState.devices.get(address);
                                    if (device != null) {
                                        group.devices.put(address, address);
                                    }
                                }
                            }
                            // The removal pass runs from the end, so removing an entry does not
                            // shift the indices still to visit. Each local member is kept only if
                            // some short cloud node id parses to the same address.
                            for (int i = group.devices.size() - 1; i >= 0; i--) {
                                int address = group.devices.keyAt(i);
                                boolean inCloudList = false;
                                for (BlueMeshSubDevBean subDevBean : list) {
                                    String nodeId = subDevBean.getNodeId();
                                    if (nodeId.getBytes().length < 6) {
                                        int cloudAddress = Integer.parseInt(nodeId, 16);
                                        if (cloudAddress == address) {
                                            inCloudList = true;
                                        }
                                    }
                                }
                                if (!inCloudList) {
                                    group.devices.remove(address);
                                }
                            }

                            // Only the cloud-success paths hand the group's devices back.
                            if (listener != null) listener.onSuccess(group.devices);
                        }

                        @Override
                        public void onError(String code, String error) {
                            // Cloud errors pass only the message text to the listener, and the
                            // group's member list is left unchanged.
                            if (listener != null) listener.onFail(error);
                        }
                    });
                else {
                    if (listener != null) listener.onFail("群组不存在");
                }
            } else {
                if (listener != null) listener.onFail("群组不存在");
            }
        } else {
            if (listener != null) listener.onFail("只能同步群组信息");
        }
    }
}
