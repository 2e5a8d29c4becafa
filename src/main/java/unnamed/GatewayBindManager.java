/*
 * Loads and saves the mesh's list of bound gateways under the key netId.BindGateway.
 * requestBindGateway remembers which gateway index the caller cares about and reads the key.
 * onValue then replaces the mesh's mGateWayArray with the parsed list, persists it through
 * NetworkDao and tells the listener whether that index is now present. saveBindGateway writes the
 * current mGateWayArray back and persists it locally on success. The public callbacksEnabled flag
 * gates every result callback, and both entry points switch it back on.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.ui.interfaces.RequestGatewayDataListener;
import com.braralor.smartmesh.ui.interfaces.SaveGatewayDataListener;

//涂鸦网关相关数值存取
public class GatewayBindManager extends CloudValueReader {

    private static GatewayBindManager instance;
    /**
     * Package-visible and shared by every caller of the singleton. onNoValue and onError call it
     * directly, so a listener must be set before requestBindGateway.
     */
    RequestGatewayDataListener listener;
    /**
     * Set by requestBindGateway and echoed in every requestSuccess call. A second request before
     * the first answers overwrites it.
     */
    private int gatewayIndex;
    public static GatewayBindManager getInstance() {
        if (instance == null) {
            synchronized (MeshDeviceSync.class) {
                if (instance == null) {
                    instance = new GatewayBindManager();
                    return instance;

                }
            }
        }
        return instance;
    }

    /**
     * A null argument leaves the current listener in place.
     */
    public void setListener(RequestGatewayDataListener listener) {
        if (listener!=null)
        this.listener = listener;
    }

    public void requestBindGateway(int index) {
        gatewayIndex=index;
        String key = MeshState.getInstance().getMesh().netId + ".BindGateway";
        // Re-enables delivery. setCallbacksEnabled(false) makes every callback in this class return
        // early.
        callbacksEnabled=true;
        requestValue(key);
    }

    public void saveBindGateway(final SaveGatewayDataListener listener) {
        String key = MeshState.getInstance().getMesh().netId + ".BindGateway";
        String value = SmartJsonUtils.gatewayDevicesToJsonString(MeshState.getInstance().getMesh().mGateWayArray);
        // Re-enables delivery, as requestBindGateway does, after a closed page's
        // setCallbacksEnabled(false).
        callbacksEnabled=true;
        CloudStorage.saveValue(key, value, new SaveDataListener() {
            @Override
            public void onSaveComplete() {
                if (!callbacksEnabled) return;
                // The local database copy is written only after the cloud save succeeds.
                NetworkDao.getInstance().updateGateway(MeshState.getInstance().getMesh());
                if (listener != null) listener.Success();

            }

            @Override
            public void onSaveData(String key, String errorMsg) {
                if (!callbacksEnabled) return;
                if (listener != null) listener.Fail(errorMsg);
            }
        });
    }

    @Override
    public void onValue(String text) {
        if (!callbacksEnabled) return;
        JSONObject jsonObject = JSON.parseObject(text);
        // A string in "data" instead of an array is treated as "nothing bound" and reported as
        // requestSuccess(false, index).
        if (jsonObject.get("data") instanceof String) {
            listener.requestSuccess(false, gatewayIndex);
            return;
        }
        String gateways = jsonObject.getJSONArray("data").toJSONString();
        if (TextUtils.isEmpty(gateways)) {
            listener.requestSuccess(false, gatewayIndex);
        } else {
            // The parsed list replaces the in-memory gateway array and is saved locally before the
            // listener is told.
            MeshState.getInstance().getMesh().mGateWayArray = SmartJsonUtils.parseGatewayDevices(gateways);
            NetworkDao.getInstance().updateGateway(MeshState.getInstance().getMesh());
            if (listener != null) {
                // The result is true only when the freshly parsed array has an entry keyed by
                // gatewayIndex. For example, parsed keys 0 and 2 with a request for index 1 report
                // false.
                if (MeshState.getInstance().getMesh().mGateWayArray.get(gatewayIndex) == null) {
                    listener.requestSuccess(false, gatewayIndex);
                }else {
                    listener.requestSuccess(true, gatewayIndex);
                }
            }
        }
    }

    @Override
    public void onNoValue() {
        if (!callbacksEnabled) return;
        listener.requestSuccess(false, gatewayIndex);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        if (!callbacksEnabled) return;
        listener.requestFail(errorMsg);
    }

    public boolean callbacksEnabled=true;

    public void setCallbacksEnabled(boolean callbacksEnabled) {
        this.callbacksEnabled = callbacksEnabled;
    }
}
