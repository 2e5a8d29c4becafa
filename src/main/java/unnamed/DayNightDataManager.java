/*
 * Stores and loads a day/night (sunrise) configuration in cloud storage, either mesh-wide or for
 * one device. requestSunrise and saveSunrise build the same key from the mesh netId and an
 * optional devId. Reads go through the inherited requestValue and come back in onValue, onNoValue
 * or onError, which hand the listener either a DeviceStatus or an error code. Save results return
 * early while enabled is false.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.ui.interfaces.DayAndNightDataListener;

public class DayNightDataManager extends CloudValueReader {
    private static DayNightDataManager instance;
    private DayAndNightDataListener listener;

    public static DayNightDataManager getInstance() {
        if (instance == null) {
            synchronized (DayNightDataManager.class) {
                if (instance == null) {
                    instance = new DayNightDataManager();
                }
            }
        }
        return instance;
    }

    public void setListener(DayAndNightDataListener listener) {
        // Switches enabled back on, so save results reach this listener even after delivery was
        // turned off.
        enabled=true;
        this.listener = listener;
    }

    public void requestSunrise(String devId) {
        String netId = MeshState.getInstance().getMesh().netId;
        String key;
        // An empty or null devId selects the mesh-wide key. For example, netId "n1" gives
        // "n1.sunrise", and devId "d7" gives "n1.d7.sunrise".
        if (TextUtils.isEmpty(devId)) {
            key = netId + ".sunrise";
        } else {
            key = netId + "." + devId + ".sunrise";
        }
        requestValue(key);
    }

    public void saveSunrise(String devId, DeviceStatus deviceStatus, final boolean isSensor) {
        final String netId = MeshState.getInstance().getMesh().netId;
        String key;
        if (TextUtils.isEmpty(devId)) {
            key = netId + ".sunrise";
        } else {
            key = netId + "." + devId + ".sunrise";
        }
        JSONObject jsonObject = SmartJsonUtils.dayNightConfigToJson(deviceStatus);
        // isSensor is not stored. It is only echoed back to the listener, so the caller can tell
        // which save finished.
        CloudStorage.saveJson(key, jsonObject, new SaveDataListener() {
            @Override
            public void onSaveComplete() {
                if (!enabled) return;
                if (listener != null)
                    listener.saveDataSuccess(isSensor);
            }

            @Override
            public void onSaveData(String key, String errorMsg) {
                if (!enabled) return;
                if (listener != null)
                    listener.saveDataFail(errorMsg, isSensor);
            }
        });
    }

    @Override
    public void onValue(String value) {
        // Expects a JSON object whose "data" field holds the config text. An empty or absent data
        // field yields a default DeviceStatus rather than an error.
        JSONObject jsonObject = JSON.parseObject(value);
        String jsonValue = jsonObject.getString("data");
        if (TextUtils.isEmpty(jsonValue)) {
            //说明数据为空，创建对象返回，赋默认值
            DeviceStatus deviceStatus = new DeviceStatus();
            if (listener != null)
                listener.getDataSuccess(deviceStatus);
        } else {
            DeviceStatus deviceStatus = SmartJsonUtils.parseDayNightConfig(jsonValue);
            if (listener != null)
                listener.getDataSuccess(deviceStatus);
        }

    }

    @Override
    public void onNoValue() {
        // A missing key also yields a default DeviceStatus, so callers always receive an object to
        // edit.
        if (listener != null)
            listener.getDataSuccess(new DeviceStatus());
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // Only the error code reaches the listener; errorMsg is not forwarded.
        if (listener != null)
            listener.getDataFail(errorCode);
    }
}
