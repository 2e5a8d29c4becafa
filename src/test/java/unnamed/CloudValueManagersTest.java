/*
 * Checks that the cloud key/value managers write records and read them back: a mesh name record, a
 * network's alarms, and a device's alarm after its status is switched. Replies arrive through the
 * main looper, so each call is followed by answer(). Every callback appends a string to heard, and
 * each test asserts the full sequence of outcomes in order. The alarm tests set the current mesh
 * in MeshState before calling the manager, and the last also fills MeshState.devices.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;

import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.interfaces.ReQuestAlarmDataListener;
import com.braralor.smartmesh.ui.interfaces.ReQuestMeshNetNameListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud key/value managers store their records through the cloud stand-in and read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudValueManagersTest {

    /**
     * Collects callback outcomes in order; failures are recorded as text so the final assertEquals
     * shows the error message.
     */
    private final List<Object> heard = new ArrayList<>();

    private final SaveDataListener saved = new SaveDataListener() {
        @Override
        public void onSaveComplete() {
            heard.add("saved");
        }

        @Override
        public void onSaveData(String key, String errorMsg) {
            heard.add("save failed " + errorMsg);
        }
    };

    private void answer() {
        // Runs every task queued on the main looper so pending callbacks fire before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meshNameIsStoredAndReadBack() {
        Mesh mesh = new Mesh();
        mesh.netId = "net-9";
        mesh.localName = "Garden";
        // netName uses the app's own cloud-name derivation, and the expected read-back reuses
        // mesh.netName instead of a literal.
        mesh.netName = CodeChecker.cloudName("Garden");
        MeshNameManager.getInstance().saveMeshName(mesh, saved);
        answer();
        MeshNameManager.getInstance().requestMeshName("net-9", new ReQuestMeshNetNameListener() {
            @Override
            public void onMeshNetNameSuccess(MeshNetInfo info) {
                heard.add(info.netId + " " + info.localName + " " + info.netName);
            }

            @Override
            public void onMeshNetNameFail(String error) {
                heard.add("failed " + error);
            }
        });
        answer();
        assertEquals(Arrays.<Object>asList("saved", "net-9 Garden " + mesh.netName), heard);
    }

    @Test
    public void meshAlarmsAreStoredAndReadBack() {
        Mesh mesh = new Mesh();
        mesh.netId = "net-10";
        // saveAlarms and requestAlarms take no network id, so the current mesh is set in MeshState
        // beforehand.
        MeshState.getInstance().setMesh(mesh);
        AlarmBean alarm = new AlarmBean();
        alarm.id = 2;
        alarm.enabled = true;
        alarm.type = 0x3E;
        alarm.mode = 1;
        alarm.groupId = 0xFFFF;
        alarm.hours = 7;
        alarm.minutes = 5;
        AlarmDataManager.getInstance().setListener(new ReQuestAlarmDataListener() {
            @Override
            public void onSuccess(SparseArray<AlarmBean> alarms) {
                AlarmBean back = alarms.get(2);
                heard.add(alarms.size() + " " + back.type + " " + back.mode + " " + back.groupId + " "
                        + back.hours + ":" + back.minutes);
            }

            @Override
            public void onFail(String msg) {
                heard.add("failed " + msg);
            }

            @Override
            public void onSaveSuccess(int position) {
                heard.add("saved " + position);
            }

            @Override
            public void onChangeAlarmStatusSuccess(AlarmBean bean) {
            }

            @Override
            public void onChangeAlarmStatusFail(AlarmBean bean, String msg) {
            }
        });
        // The last argument, 4, is what onSaveSuccess reports back as the position.
        AlarmDataManager.getInstance().saveAlarms(true, 0, Arrays.asList(alarm), 4);
        answer();
        AlarmDataManager.getInstance().requestAlarms(true, 0);
        answer();
        // One alarm at key 2 comes back; the listener prints 0x3E as 62, 0xFFFF as 65535 and the
        // time as unpadded 7:5.
        assertEquals(Arrays.<Object>asList("saved 4", "1 62 1 65535 7:5"), heard);
    }

    @Test
    public void aDeviceAlarmSwitchedWithoutAListKeepsTheDevicesAlarms() {
        Mesh mesh = new Mesh();
        mesh.netId = "net-11";
        // The mesh holds a different alarm at key 1, so reading back the device's alarm shows the
        // two lists are kept apart.
        mesh.mAlarmBeanSparseArray = new SparseArray<>();
        mesh.mAlarmBeanSparseArray.put(1, new AlarmBean());
        MeshState.getInstance().setMesh(mesh);
        MeshDevice lamp = new MeshDevice();
        lamp.devId = "dev5";
        AlarmBean alarm = new AlarmBean();
        alarm.id = 3;
        alarm.type = 0x41;
        alarm.hours = 22;
        lamp.alarms.put(3, alarm);
        // The lamp is registered under mesh address 5, the address passed to changeAlarmStatus and
        // requestAlarms.
        MeshState.devices = new SparseArray<>();
        MeshState.devices.put(5, lamp);
        AlarmDataManager.getInstance().setListener(new ReQuestAlarmDataListener() {
            @Override
            public void onSuccess(SparseArray<AlarmBean> alarms) {
                heard.add(alarms.size() + " " + alarms.keyAt(0) + " " + alarms.valueAt(0).hours);
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onSaveSuccess(int position) {
            }

            @Override
            public void onChangeAlarmStatusSuccess(AlarmBean bean) {
                heard.add("changed " + bean.id);
            }

            @Override
            public void onChangeAlarmStatusFail(AlarmBean bean, String msg) {
            }
        });
        // Only the alarm is passed, with null for the list, and afterwards the device's one alarm
        // at id 3 with hours 22 is still read back.
        AlarmDataManager.getInstance().changeAlarmStatus(false, 5, null, alarm);
        answer();
        AlarmDataManager.getInstance().requestAlarms(false, 5);
        answer();
        assertEquals(Arrays.<Object>asList("changed 3", "1 3 22"), heard);
    }
}
