/*
 * Mutable group record holding name, local and server IDs, type, member addresses, status and the
 * SDK group handle; MeshSynchronizer stores each member address as both key and value in devices.
 */
package unnamed;

import android.util.SparseArray;

import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;

/**
 * 分组实体类
 */
public class MeshGroup{
    /** 分组名称 */
    public String name;
    public int localId;
    /** 分组类型 **/
    public int groupType;
    /** 分组下所有设备的地址 */
    public SparseArray<Integer> devices;
    /** 当前状态 */
    public int status;

    /**
     * 分组状态
     */
    public DeviceStatus statusInfo;

    public long groupId;

    public ITuyaBlueMeshGroup blueMeshGroup;
}
