/*
 * Reads and writes the mesh's name record under the key netId.MeshName in cloud storage.
 * requestMeshName stores the caller's listener and reads the key. That listener then gets the
 * parsed MeshNetInfo, an empty one when the key is missing, or the error code. saveMeshName writes
 * the mesh as JSON and relays the outcome to the listener passed with that call.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.interfaces.ReQuestMeshNetNameListener;

public class MeshNameManager extends CloudValueReader {

    private static MeshNameManager instance;
    private ReQuestMeshNetNameListener listener;

    public static MeshNameManager getInstance() {
        if (instance == null) {
            synchronized (MeshNameManager.class) {
                instance = new MeshNameManager();
            }
        }
        return instance;
    }

    /**
     * The listener is replaced on every call, so overlapping requests all answer the latest
     * caller.
     */
    public void requestMeshName(String netId, ReQuestMeshNetNameListener listener) {
        this.listener = listener;
        String key = netId + ".MeshName";
        requestValue(key);
    }

    /**
     * Uses its own listener argument, not the stored one, and calls it without a null check, so a
     * non-null listener is required.
     */
    public void saveMeshName(Mesh mesh, final SaveDataListener listener) {
        String key = mesh.netId + ".MeshName";
        JSONObject jsonObject = SmartJsonUtils.meshToJson(mesh);
        CloudStorage.saveJson(key, jsonObject, new SaveDataListener() {
            @Override
            public void onSaveComplete() {
                listener.onSaveComplete();
            }

            @Override
            public void onSaveData(String key, String errorMsg) {
                listener.onSaveData(key, errorMsg);
            }
        });
    }

    @Override
    public void onValue(String text) {
        MeshNetInfo meshNetInfo = SmartJsonUtils.parseMeshInfo(text);
        if (listener != null) listener.onMeshNetNameSuccess(meshNetInfo);
    }

    @Override
    public void onNoValue() {
        if (listener != null) listener.onMeshNetNameSuccess(new MeshNetInfo());
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // Only the error code is forwarded; errorMsg is not passed on.
        if (listener != null) listener.onMeshNetNameFail(errorCode);
    }
}
