/*
 * Process-wide holder for the current mesh network, its cached devices and groups, UI resource-ID
 * tables and color-preset storage. Most state is static; getInstance lazily creates the one object
 * that carries the chosen mesh, the selection index and the UI config. Calls must come in order:
 * loadMeshes fills the network map, setMesh picks a network, then initBlueMesh opens the SDK mesh
 * instance and reloads groups and devices for it. MeshSynchronizer reads and updates the static
 * meshes, devices and groups maps.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.utils.UIConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于存放蓝牙网络的各种状态以及常量
 */
public class MeshState {
    public static final String TAG = "rm";


    /**
     * Keyed by network ID; stays null until loadMeshes runs, and MeshSynchronizer.syncMeshes
     * iterates and updates it, so loadMeshes must run before a sync.
     */
    public static Map<String, Mesh> meshes = null;
    /**
     * Replaced by initBlueMesh each time a network is initialized.
     */
    public static ITuyaBlueMesh blueMeshInstance;
    /**
     * 七个控制项的图标以及文字编号对应
     */
    public static int[] ctrlIconIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
            R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7};
    /**
     * Index-aligned with ctrlIconIds: entry i of each array belongs to the same control slot.
     */
    public static int[] ctrlTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
            R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7};

    /**
     * 八个控制项的图标以及文字编号对应
     */
    public static int[] ctrlIconIds8 = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
            R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8};
    /**
     * Index-aligned with ctrlIconIds8, eight entries each.
     */
    public static int[] ctrlTextIds8 = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
            R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};


    /**
     * 七种颜色的图片以及名称对应
     */
    public static final int[] colorDrawableIds = {R.drawable.icon_color_red, R.drawable.icon_color_orange,
            R.drawable.icon_color_yellow, R.drawable.icon_color_green, R.drawable.icon_color_cyan,
            R.drawable.icon_color_blue, R.drawable.icon_color_purple};
    /**
     * Two rows of eight; in each of the first seven columns the two rows sum to 1 (0.3 + 0.7), and
     * the eighth column is 0 in both.
     */
    public static final double[][] colorWeights = {
            {0, 0.3, 0.45, 0.6, 0.75, 0.9, 1, 0}, {1, 0.7, 0.55, 0.4, 0.25, 0.1, 0, 0}};
    /**
     * Index-aligned with colorDrawableIds, seven entries each.
     */
    public static final int[] colorNameIds = {R.string.color_red, R.string.color_orange,
            R.string.color_yellow, R.string.color_green, R.string.color_cyan, R.string.color_blue,
            R.string.color_purple};

    /**
     * 色温
     */
    public static final int[] temperatureDrawableIds = {R.drawable.icon_temperature_3000k,
            R.drawable.icon_temperature_3500k, R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k, R.drawable.icon_temperature_5000k,
            R.drawable.icon_temperature_5500k, R.drawable.icon_temperature_6000k};
    /**
     * Index-aligned with temperatureDrawableIds, seven entries each.
     */
    public static final int[] temperatureNameIds = {R.string.temperature_3000k,
            R.string.temperature_3500k, R.string.temperature_4000k, R.string.temperature_4500k,
            R.string.temperature_5000k, R.string.temperature_5500k, R.string.temperature_6000k};


    /**
     * Activity 对象缓存
     */
    public static Map<String, BaseActivity> activities = new HashMap<String, BaseActivity>();

    /**
     * 静态变量，用于在activities之间共享,所有的分组都缓存在这里
     */
    public static SparseArray<MeshGroup> groups;

    /**
     * 静态变量，用于在activities之间共享,所有的设备都缓存在这里
     */
    public static SparseArray<MeshDevice> devices;

    /**
     * 当前正在编辑的分组或灯泡索引
     */
    private int selectedIndex = -1;

    /**
     * 界面配置
     */
    public UIConfig uiConfig = new UIConfig();

    /**
     * 数据库
     */
    private static DatabaseHelper localStore;

    /**
     * 当前网络
     */
    private Mesh mesh;


    private static MeshState instance;

    /**
     * 加载数据库
     */
    public static DatabaseHelper getLocalStore(Context context) {
        // Locking on DatabaseHelper.class means concurrent first calls create only one helper;
        // later calls return the cached helper and ignore their context argument.
        synchronized (DatabaseHelper.class){
            if (localStore== null) {
                localStore = new DatabaseHelper(context);

        }
            return localStore;
        }
    }

    /**
     * 加载蓝牙网络
     */
    public void loadMeshes(){
        // Replaces the static map wholesale with what NetworkDao loads.
        meshes = NetworkDao.getInstance().loadNetworks();
    }


    public void initBlueMesh() {
        // Requires setMesh first: with no current mesh, reading mesh.netId throws
        // NullPointerException.
        Mesh mesh = getMesh();
        /**
         * 初始化 蓝牙 mesh
         */

        blueMeshInstance = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
        //设置网络名称
        DeviceDao.getInstance().setNetworkName(mesh.netId);
        // Both DAOs get the network ID before the loads below read from them.
        GroupDao.getInstance().setNetworkName(mesh.netId);
        groups = GroupDao.getInstance().loadGroups();
        /**
         * 加载设备列表
         */
        devices = DeviceDao.getInstance().loadDevices();
        Log.i("NetDeviceDeal", "size==" + devices.size());


    }

    public static MeshState getInstance() {
        // Double-checked lazy creation; the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (MeshState.class) {
                if (instance == null) {
                    instance = new MeshState();
                }
            }
        }
        return instance;
    }

    public Mesh getMesh() {
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    public boolean isMeshEmpty() {
        // True until setMesh receives a non-null Mesh.
        return mesh == null;
    }

    /**
     * 当前操作的Activity对象
     */
    public static Activity currentActivity;

    public static boolean paused = false;

    public static boolean enabled = true;

    /**
     * 是否正在连接设备
     */
    public static boolean connecting;

    /**
     * 主线程的Handler
     */
    public static Handler mainHandler;

    /**
     * 缓存所有Activity
     */
    public static void registerActivity(BaseActivity activity, String tag) {
        // A second registration under the same tag replaces the first.
        activities.put(tag, activity);
    }

    /**
     * 删除保存的activity
     */

    public static void unregisterActivity(String tag) {
        activities.remove(tag);
    }


    public static SparseArray<ColorValue> loadColorList(int number) {
        // Numbers 0 to 6 each read their own stored JSON string; any other number returns null
        // without parsing. For example, 3 reads the lump-three string and parses it into a
        // SparseArray.
        String json = null;
        switch (number) {
            case 0:
                json = AppPrefs.loadColorLumpOneW();
                break;
            case 1:
                json = AppPrefs.loadColorLumpOneC();
                break;
            case 2:
                json = AppPrefs.loadColorLumpTwo();
                break;
            case 3:
                json = AppPrefs.loadColorLumpThree();
                break;
            case 4:
                json = AppPrefs.loadColorLumpFourW();
                break;
            case 5:
                json = AppPrefs.loadColorLumpFourC();
                break;
            case 6:
                json = AppPrefs.loadColorLumpFive();
                break;
            default:
                return null;
        }
        return SmartJsonUtils.parseColors(json);
    }

    public static void saveColorList(SparseArray<ColorValue> colorValues, int number) {
        // Serializes first, then stores under the slot loadColorList reads for the same number, so
        // the two switches must stay in step; numbers outside 0 to 6 store nothing.
        String json = SmartJsonUtils.colorsToJsonString(colorValues);
        switch (number) {
            case 0:
                AppPrefs.saveColorLumpOneW(json);
                break;
            case 1:
                AppPrefs.saveColorLumpOneC(json);
                break;
            case 2:
                AppPrefs.saveColorLumpTwo(json);
                break;
            case 3:
                AppPrefs.saveColorLumpThree(json);
                break;
            case 4:
                AppPrefs.saveColorLumpFourW(json);
                break;
            case 5:
                AppPrefs.saveColorLumpFourC(json);
                break;
            case 6:
                AppPrefs.saveColorLumpFive(json);
                break;
        }

    }

    /**
     * get selectedIndex
     */
    public int getSelectedIndex() {
        // Starts at -1 until setSelectedIndex is called.
        return selectedIndex;
    }

    /**
     * set selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
