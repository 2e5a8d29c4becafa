// Stand-in for the cloud SDK (com.tuya): named cloud API requests, written from the app's call sites. It
// answers the key/value storage: "tuya.m.kv.storage.put" keeps postData's "value" (as JSON text when it is
// not a string) under its "key" and answers true; "tuya.m.kv.storage.get" answers {"key": KEY, "value": TEXT},
// without "value" when nothing is kept under the key.
package com.tuya.smart.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.api.IRequestCallback;

import java.util.Map;

public class TuyaSmartRequest {

    private static final TuyaSmartRequest INSTANCE = new TuyaSmartRequest();

    public static TuyaSmartRequest getInstance() {
        return INSTANCE;
    }

    public void requestWithApiName(String apiName, String version, Map<String, Object> postData,
                                   IRequestCallback callback) {
        Object result = null;
        synchronized (CloudStore.LOCK) {
            JSONObject kv = CloudStore.data().getJSONObject("kv");
            String key = (String) postData.get("key");
            if ("tuya.m.kv.storage.put".equals(apiName)) {
                Object value = postData.get("value");
                kv.put(key, value instanceof String ? value : JSON.toJSONString(value));
                CloudStore.save();
                CloudStore.log("kv put " + key + " = " + kv.getString(key));
                result = Boolean.TRUE;
            } else if ("tuya.m.kv.storage.get".equals(apiName)) {
                JSONObject answer = new JSONObject(true);
                answer.put("key", key);
                if (kv.containsKey(key)) {
                    answer.put("value", kv.getString(key));
                }
                result = answer;
            }
        }
        final Object answer = result;
        CloudStore.post(() -> {
            if (answer == null) {
                callback.onFailure("API_NOT_FOUND", "Unknown API " + apiName);
            } else {
                callback.onSuccess(answer);
            }
        });
    }
}
