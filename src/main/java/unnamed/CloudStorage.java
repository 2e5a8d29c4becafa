/*
 * Writes one key/value pair to the cloud key-value store with the API tuya.m.kv.storage.put,
 * version 1.0, and reports the outcome to a SaveDataListener. Both methods build the same
 * three-field request map and differ only in whether the value is a string or a fastjson
 * JSONObject.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.TuyaSmartRequest;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.braralor.smartmesh.deal.SaveDataListener;

import java.util.HashMap;

public class CloudStorage {

    /**
     * Returns at once; the reply arrives later on the callback. On success listener.onSaveComplete
     * runs, and on failure listener.onSaveData gets the error code and message. listener must not
     * be null, since both callbacks call it without a check.
     */
    public static void saveValue(String key, String value, final SaveDataListener listener) {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("key", key);
        postData.put("value", value);
        // accessType 1 is the same value CloudValueReader sends when it reads a key back.
        postData.put("accessType", 1);
        TuyaSmartRequest.getInstance()
                .requestWithApiName("tuya.m.kv.storage.put", "1.0", postData, new IRequestCallback() {
                    public void onSuccess(Object result) {
                        listener.onSaveComplete();
                    }

                    public void onFailure(String code, String error) {
                        listener.onSaveData(code, error);
                    }
                });
    }

    /**
     * Same request and callbacks as saveValue, except that the JSONObject itself goes into the
     * post map as the value.
     */
    public static void saveJson(String key, JSONObject jsonObject, final SaveDataListener listener) {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("key", key);
        postData.put("value", jsonObject);
        postData.put("accessType", 1);
        TuyaSmartRequest.getInstance()
                .requestWithApiName("tuya.m.kv.storage.put", "1.0", postData, new IRequestCallback() {
                    public void onSuccess(Object result) {
                        listener.onSaveComplete();
                    }

                    public void onFailure(String code, String error) {
                        listener.onSaveData(code, error);
                    }
                });
    }
}
