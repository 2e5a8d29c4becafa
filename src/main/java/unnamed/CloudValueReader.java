/*
 * Reads one value from the cloud key-value store. requestValue sends tuya.m.kv.storage.get for a
 * key and hands the reply to one of three abstract callbacks that subclasses implement. A reply
 * with a non-empty value field goes to onValue, an empty or missing one goes to onNoValue, and a
 * request failure goes to onError. While enabled is false, replies are dropped and none of the
 * callbacks run.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.TuyaSmartRequest;
import com.tuya.smart.sdk.api.IRequestCallback;

import java.util.HashMap;

public abstract class CloudValueReader {

    /**
     * Checked when a reply arrives, not when the request is sent, so calling setEnabled(false)
     * after requestValue still silences the pending reply.
     */
    protected boolean enabled = true;

    protected void requestValue(String key) {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("key", key);
        postData.put("accessType", 1);
        TuyaSmartRequest.getInstance()
                .requestWithApiName("tuya.m.kv.storage.get", "1.0", postData, new IRequestCallback() {
                    public void onSuccess(Object result) {
                        Log.i("braralor", "jsonObject==" + JSON.toJSONString(result));
                        if (!enabled) {
                            return;
                        }
                        Log.i("neu_data", result.toString());
                        // A Boolean result is dropped with no callback, so the subclass hears
                        // neither onValue nor onNoValue.
                        if ((result instanceof Boolean)) {
                            return;
                        }
                        // The result's string form is parsed as a JSON object. For example,
                        // {"value":"abc"} leads to onValue("abc"), while {"value":""} or an object
                        // with no value key leads to onNoValue.
                        JSONObject jsonObject = JSON.parseObject(result.toString());
                        if (!TextUtils.isEmpty(result.toString())) {
                            String valueString = jsonObject.getString("value");
                            if (!TextUtils.isEmpty(valueString)) {
                                onValue(valueString);
                            } else {
                                onNoValue();
                            }
                        } else {
                            onNoValue();
                        }
                    }

                    public void onFailure(String code, String error) {
                        if (!enabled) {
                            return;
                        }
                        onError(code, error);
                    }
                });
    }

    public abstract void onValue(String value);

    public abstract void onNoValue();

    public abstract void onError(String code, String error);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
