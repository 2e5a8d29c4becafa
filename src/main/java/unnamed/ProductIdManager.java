/*
 * Reads and writes the mesh's product-id table under the key netId.productID. requestProductIds
 * allows only one read at a time: the requesting flag is set before the read and cleared by
 * whichever of onValue, onNoValue or onError answers. The parsed bind infos, an empty array when
 * the key is missing, or the error message go to the most recently passed listener.
 */
package unnamed;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.ui.interfaces.SynDevFormListener;

public class ProductIdManager extends CloudValueReader {


    private static ProductIdManager instance;
    private boolean requesting = false;
    private SynDevFormListener listener;

    public static ProductIdManager getInstance() {
        if (instance == null) {
            synchronized (ProductIdManager.class) {
                if (instance == null) {
                    instance = new ProductIdManager();
                }
            }
        }
        return instance;
    }

    public void saveProductIds(JSONObject value, final SynDevFormListener listener) {
        String key = MeshState.getInstance().getMesh().netId + ".productID";
        // A successful save reports onSynDevStart. A failure passes the key, not errorMsg, to
        // onSynDevFail.
        CloudStorage.saveJson(key, value, new SaveDataListener() {
            @Override
            public void onSaveComplete() {
                listener.onSynDevStart();
            }

            @Override
            public void onSaveData(String key, String errorMsg) {
                listener.onSynDevFail(key);

            }
        });
    }

    public void requestProductIds(String netId, SynDevFormListener listener) {
        // The listener is replaced even when a read is already running, so that running read
        // answers the newest listener.
        this.listener = listener;
        String key = netId + ".productID";
        if (requesting) return;
        requesting = true;
        requestValue(key);
    }


    @Override
    public void onValue(String text) {
        requesting = false;
        // Expects a JSON object whose "data" field holds the table text, which is parsed into bind
        // infos.
        JSONObject jsonObject = JSON.parseObject(text);
        String data = jsonObject.getString("data");
        SparseArray<DeviceBindInfo> bindInfos = SmartJsonUtils.parseMeshAddresses(data);
        if (listener != null)
            listener.onSynDevSuccess(bindInfos);
    }

    @Override
    public void onNoValue() {
        requesting = false;
        if (listener != null)
            listener.onSynDevSuccess(new SparseArray<DeviceBindInfo>());
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        requesting = false;
        if (listener != null)
            listener.onSynDevFail(errorMsg);
    }
}
