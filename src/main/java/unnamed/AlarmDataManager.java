/*
 * Reads and writes timer alarm lists in cloud key-value storage, either for one device or for the
 * whole mesh. Save and status-change calls turn alarms into JSON text and write it under a key
 * built from the mesh netId, plus the device devId for per-device keys. Each call reports back
 * through the one registered listener. requestAlarms reads through the inherited requestValue, and
 * the answer arrives in onValue, onNoValue or onError. Because the instance is shared, only the
 * most recently set listener hears results, including results for requests that earlier callers
 * started.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.ui.interfaces.ReQuestAlarmDataListener;

import java.util.List;

//定时器相关数值存取
public class AlarmDataManager extends CloudValueReader {

    /**
     * Single shared instance. The listener and meshAddress below are overwritten by whichever
     * caller used it last.
     */
    private static AlarmDataManager instance;
    private ReQuestAlarmDataListener listener;
    private int meshAddress;

    /**
     * Lazy double-checked creation: the class lock is taken only while instance is still null, and
     * the second check stops two threads from each building one.
     */
    public static AlarmDataManager getInstance() {
        if (instance == null) {
            synchronized (AlarmDataManager .class) {
                if (instance == null) {
                    instance = new AlarmDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * Replaces any earlier listener. Passing null silences every callback below, because each one
     * checks for null before calling.
     */
    public void setListener(ReQuestAlarmDataListener listener) {
        this.listener = listener;
    }

    //保存Alarm
    public void saveAlarms(boolean isGlobal,int meshAddress, List<AlarmBean> alarmList,final int alarmId){
        // meshAddress is a key into MeshState.devices. It is remembered in the field, and every
        // call here overwrites it.
        this.meshAddress=meshAddress;
        String key;
        String value;
        // Per-device branch: MeshState.devices must hold an entry for meshAddress, or the devId
        // lookup has nothing to read. A null alarmList saves the device's stored alarms instead of
        // a new list.
        if (!isGlobal){
            String devId = MeshState.devices.get(meshAddress).devId;
            if (alarmList==null )
                value = SmartJsonUtils.alarmsToJsonString(MeshState.devices.get(meshAddress).alarms);
            else
                value=SmartJsonUtils.alarmListToJsonString(alarmList);
            // Key example: netId "abc" and devId "d1" give "abc.d1.alarm", and the global branch
            // gives "abc.alarm".
            key = MeshState.getInstance().getMesh().netId +"."+devId+".alarm";
        }else {
            key = MeshState.getInstance().getMesh().netId +".alarm";
            // Unlike the per-device branch, this branch has no fallback to stored alarms when
            // alarmList is null.
            value=SmartJsonUtils.alarmListToJsonString(alarmList);
        }
        // Results are dropped once enabled is false. Otherwise success reports the alarmId passed
        // in, so the listener can tell which alarm was saved.
        CloudStorage.saveValue(key, value, new SaveDataListener() {
            @Override
            public void onSaveComplete() {
                if (!enabled) return;
                if (listener!=null)listener.onSaveSuccess(alarmId);
            }

            @Override
            public void onSaveData(String key, String errorMsg) {
                if (!enabled) return;
                if (listener!=null)listener.onFail(errorMsg);
            }
        });

    }

    //改变Alarms状态
    public void changeAlarmStatus(boolean isGlobal,int meshAddress, List<AlarmBean> alarmList,final AlarmBean alarmBean){
        this.meshAddress=meshAddress;
        String key;
        String value;
        // With a null alarmList, the stored alarms are serialized: the mesh-wide
        // mAlarmBeanSparseArray for the global key, the device's own alarms for a per-device key.
        if (alarmList==null )
            value =SmartJsonUtils.alarmsToJsonString(isGlobal ? MeshState.getInstance().getMesh().mAlarmBeanSparseArray : MeshState.devices.get(meshAddress).alarms);
        else
            value=SmartJsonUtils.alarmListToJsonString(alarmList);
        if (!isGlobal){
            String devId = MeshState.devices.get(meshAddress).devId;
            key = MeshState.getInstance().getMesh().netId +"."+devId+".alarm";
        }else {
            key = MeshState.getInstance().getMesh().netId +".alarm";
        }

        // Both outcomes pass back the alarmBean that was changed, so the listener can update or
        // revert that one entry. Logging happens before the enabled check, so it runs even when
        // delivery is off.
        CloudStorage.saveValue(key, value, new SaveDataListener() {
            @Override
            public void onSaveComplete() {
                Log.i("Alarm_Data","成功");
                if (!enabled) return;
                if (listener!=null)listener.onChangeAlarmStatusSuccess(alarmBean);
            }

            @Override
            public void onSaveData(String key, String errorMsg) {
                Log.i("Alarm_Data","失败");
                if (!enabled) return;
                if (listener!=null)listener.onChangeAlarmStatusFail(alarmBean,errorMsg);
            }
        });
    }

    //获取Alarm
    public void requestAlarms( boolean isGlobal,int meshAddress){
        this.meshAddress=meshAddress;
        String key;
        if (!isGlobal){
            String devId = MeshState.devices.get(meshAddress).devId;
            key = MeshState.getInstance().getMesh().netId +"."+devId+".alarm";
        }else {
            key = MeshState.getInstance().getMesh().netId +".alarm";
        }

        // The reply comes back asynchronously through onValue, onNoValue or onError below.
        requestValue(key);
    }

    @Override
    public void onValue(String text) {
        Log.i("Alarm_Data","text=="+text);
        // Parses the stored JSON text into a SparseArray of alarms and hands the whole array to
        // the listener.
        SparseArray<AlarmBean> alarmBeanSparseArray = SmartJsonUtils.parseAlarmData(text);
        if (listener!=null)listener.onSuccess(alarmBeanSparseArray);
    }

    @Override
    public void onNoValue() {
        // A missing key is reported as success with an empty array, so callers treat "no alarms
        // yet" the same as an empty list.
        if (listener!=null)listener.onSuccess(new SparseArray<AlarmBean>());
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // Only the error code is passed on; errorMsg is not forwarded.
        if (listener!=null)listener.onFail(errorCode);
    }


}
