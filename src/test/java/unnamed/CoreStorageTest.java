/*
 * Tests the app's local storage against a database opened before each test, by passing MeshState's
 * local store to AppStateManager.init. DeviceDao and GroupDao scope rows by a network name set
 * beforehand with setNetworkName, so inserts and loads use whichever name was set last. NetworkDao
 * stores a whole Mesh with its alarms and day/night status. Further tests cover the alarm JSON
 * round trip, stored user info and mesh account, the conversion of greys to HSV, and CodeChecker's
 * name-to-password derivation.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.braralor.smartmesh.model.Mesh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own storage: the device, group and network tables, the settings, the JSON and name codecs
 * and the colour conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

    @Before
    public void openDatabase() {
        AppStateManager.init(MeshState.getLocalStore(RuntimeEnvironment.getApplication()));
    }

    /**
     * days goes into the type field, and every alarm built here is enabled.
     */
    private static AlarmBean alarm(int id, int days, int mode, int hours, int minutes) {
        AlarmBean alarm = new AlarmBean();
        alarm.id = id;
        alarm.enabled = true;
        alarm.type = days;
        alarm.mode = mode;
        alarm.hours = hours;
        alarm.minutes = minutes;
        return alarm;
    }

    @Test
    public void deviceIsLoadedBackForItsNetwork() {
        MeshDevice lamp = new MeshDevice();
        lamp.meshAddress = 5;
        lamp.type = 0xA008;
        lamp.name = "Desk lamp";
        lamp.devId = "dev5";
        lamp.alarms.put(1, alarm(1, 0x1F, 2, 7, 30));
        // The network name is set before each insert and again before loading, since rows are
        // stored and read under the current name.
        DeviceDao.getInstance().setNetworkName("net-a");
        DeviceDao.getInstance().insertDevice(lamp);
        MeshDevice other = new MeshDevice();
        other.meshAddress = 6;
        DeviceDao.getInstance().setNetworkName("net-b");
        DeviceDao.getInstance().insertDevice(other);

        DeviceDao.getInstance().setNetworkName("net-a");
        SparseArray<MeshDevice> devices = DeviceDao.getInstance().loadDevices();
        // Only net-a's lamp comes back; the device inserted under net-b is left out.
        assertEquals(1, devices.size());
        MeshDevice loaded = devices.get(5);
        assertEquals("Desk lamp", loaded.name);
        assertEquals(0xA008, loaded.type);
        assertEquals("dev5", loaded.devId);
        assertEquals(2, loaded.alarms.get(1).mode);
        assertEquals(30, loaded.alarms.get(1).minutes);
        // totalMinutes was never set on the saved alarm, yet it is filled in on load from hours
        // and minutes: 7*60+30 = 450.
        assertEquals(7 * 60 + 30, loaded.alarms.get(1).totalMinutes);
        // Loaded devices start offline and show the offline icon of their type.
        assertEquals(DeviceResources.getDeviceIcon(loaded), loaded.iconResId);
        assertEquals(com.braralor.smartmesh.R.drawable.icon_device_a_bulb_light_offline, loaded.iconResId);
    }

    @Test
    public void networkKeepsAlarmsAndDayNightApart() {
        Mesh mesh = new Mesh();
        mesh.netId = "net-1";
        mesh.localName = "Home";
        mesh.netName = "Home_XX";
        mesh.mAlarmBeanSparseArray = new SparseArray<>();
        mesh.mAlarmBeanSparseArray.put(3, alarm(3, 0x41, 1, 22, 15));
        mesh.mDayNightBean = new DeviceStatus();
        NetworkDao.getInstance().insertNetwork(mesh);

        // These changes come after insertNetwork, so only updateDayNightData can have stored them.
        mesh.mDayNightBean.brightness = 6;
        mesh.mDayNightBean.temperature = 45;
        mesh.mDayNightBean.powerOn = true;
        NetworkDao.getInstance().updateDayNightData(mesh);

        // loadNetworks returns the networks keyed by netId.
        Mesh loaded = NetworkDao.getInstance().loadNetworks().get("net-1");
        assertEquals(1, loaded.mAlarmBeanSparseArray.size());
        assertEquals(22, loaded.mAlarmBeanSparseArray.get(3).hours);
        assertEquals(0x41, loaded.mAlarmBeanSparseArray.get(3).type);
        assertEquals(6, loaded.mDayNightBean.brightness);
        assertEquals(45, loaded.mDayNightBean.temperature);
        assertTrue(loaded.mDayNightBean.powerOn);
    }

    @Test
    public void aGroupIsStoredUnderItsOwnId() {
        MeshGroup group = new MeshGroup();
        // localId 0x8001 is the key loadGroups uses, not groupId 7001.
        group.localId = 0x8001;
        group.groupId = 7001;
        group.name = "Hall";
        GroupDao.getInstance().setNetworkName("net-a");
        GroupDao.getInstance().insertGroup(group);
        group.name = "Porch";
        // The rename updates the existing row instead of adding one, so exactly one group remains.
        GroupDao.getInstance().updateLocalName(group);

        SparseArray<MeshGroup> groups = GroupDao.getInstance().loadGroups();
        assertEquals(1, groups.size());
        assertEquals("Porch", groups.get(0x8001).name);
    }

    @Test
    public void greyHasNoHue() {
        // Black gives all zeros; grey 128 gives no hue or saturation and a value of 128/255,
        // compared with zero tolerance.
        assertArrayEquals(new float[] {0, 0, 0}, AppUtils.rgbToHsv(0, 0, 0), 0);
        assertArrayEquals(new float[] {0, 0, 128 / 255f}, AppUtils.rgbToHsv(128, 128, 128), 0);
    }

    @Test
    public void alarmsSurviveTheJsonRoundTrip() {
        SparseArray<AlarmBean> alarms = new SparseArray<>();
        alarms.put(1, alarm(1, 0x7F, 3, 6, 45));
        AlarmBean once = alarm(2, 0, 0, 0, 0);
        // The second alarm has days 0 and a UTC time in milliseconds too large for an int, so this
        // checks the long survives the JSON.
        once.utcMillis = 1893456000000L;
        once.groupId = 0x8001;
        alarms.put(2, once);

        SparseArray<AlarmBean> back = SmartJsonUtils.parseAlarmData(SmartJsonUtils.alarmsToJsonString(alarms));
        assertEquals(2, back.size());
        assertEquals(0x7F, back.get(1).type);
        assertEquals(3, back.get(1).mode);
        assertEquals(6, back.get(1).hours);
        assertEquals(45, back.get(1).minutes);
        assertEquals(0, back.get(2).type);
        assertEquals(1893456000000L, back.get(2).utcMillis);
        assertEquals(0x8001, back.get(2).groupId);
    }

    @Test
    public void prefsKeepTheUserAndTheMeshAccount() {
        // MeshConfig's fields hold user values here, and each must come back in the field it was
        // saved from.
        MeshConfig user = new MeshConfig();
        user.meshName = "ann@example.com";
        user.localName = "secret1";
        user.factoryName = "31";
        user.factoryPassword = "Ann";
        AppPrefs.saveUserInfo(user);
        AppPrefs.saveMeshAccount("net-7");

        MeshConfig stored = AppPrefs.loadUserInfo();
        assertEquals("ann@example.com", stored.meshName);
        assertEquals("secret1", stored.localName);
        assertEquals("31", stored.factoryName);
        assertEquals("Ann", stored.factoryPassword);
        assertEquals("net-7", AppPrefs.loadMeshAccount());
        // No last network id was saved, and the getter returns an empty string rather than null.
        assertEquals("", AppPrefs.getLastNetId());
    }

    @Test
    public void codeCheckerGivesOnePasswordPerName() {
        // cloudName returns a cloud name unchanged, and the password depends only on the name's
        // local part, so Home and its cloud name give the same password.
        String cloudName = CodeChecker.cloudName("Home");
        assertEquals(CodeChecker.meshPassword("Home"), CodeChecker.meshPassword("Home"));
        assertEquals(CodeChecker.meshPassword("Home"), CodeChecker.meshPassword(cloudName));
        assertEquals(cloudName, CodeChecker.cloudName(cloudName));
        assertNotEquals(CodeChecker.meshPassword("Home"), CodeChecker.meshPassword("Office"));
    }
}
