// Stand-in for the cloud SDK (com.tuya): pairing a mesh gateway with Wi-Fi, written from the app's call
// sites. getMeshToken gives a token for a mesh the cloud holds. The activator then reports "device_find" and
// "device_bind_success" and succeeds with the gateway's new Wi-Fi side (both modules online, firmware 1.0.3),
// kept in that mesh; it fails when the token is unknown or the mesh holds no light to be the gateway.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshActivator;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.HashMap;
import java.util.Map;

public class TuyaActivator {

    private static final TuyaActivator INSTANCE = new TuyaActivator();
    /** Token → mesh id. */
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final long STEP_MS = 1500;

    public static TuyaActivator getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real SDK, which gets the token from the cloud, this stub makes an 8-hex-digit
     * token itself and maps it to the mesh id, and only when CloudStore holds that mesh.
     */
    public void getMeshToken(String meshId, ITuyaActivatorGetToken callback) {
        String token = null;
        synchronized (CloudStore.LOCK) {
            if (CloudStore.mesh(meshId) != null) {
                token = CloudStore.newId("").substring(0, 8);
                TOKENS.put(token, meshId);
            }
        }
        final String issued = token;
        CloudStore.post(() -> {
            if (issued == null) {
                callback.onFailure("MESH_NOT_FOUND", "Mesh not found");
            } else {
                callback.onSuccess(issued);
            }
        });
    }

    public ITuyaBlueMeshActivator newBlushMeshActivator(String token, IBlueMeshActivatorListener listener) {
        return new Activator(token, listener);
    }

    private static final class Activator implements ITuyaBlueMeshActivator {
        private final String token;
        private final IBlueMeshActivatorListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Activator(String token, IBlueMeshActivatorListener listener) {
            this.token = token;
            this.listener = listener;
        }

        /**
         * No gateway is searched for over the air as in the real SDK: success only needs a light
         * in the token's mesh, and fixed timers report device_find after 1.5 s and the bind after
         * 3 s.
         */
        @Override
        public void start() {
            boolean found = false;
            synchronized (CloudStore.LOCK) {
                JSONObject mesh = CloudStore.mesh(TOKENS.get(token));
                if (mesh != null) {
                    for (int i = 0; i < CloudStore.array(mesh, "subDevs").size(); i++) {
                        found |= CloudStore.isLight(CloudStore.array(mesh, "subDevs").getJSONObject(i));
                    }
                }
            }
            if (!found) {
                handler.postDelayed(() -> listener.onFailure("DEVICE_NOT_FOUND", "No gateway found"), 2 * STEP_MS);
                return;
            }
            handler.postDelayed(() -> listener.onStep("device_find", null), STEP_MS);
            handler.postDelayed(() -> {
                BlueMeshSubDevBean bean = bind();
                if (bean == null) {
                    listener.onFailure("MESH_NOT_FOUND", "Mesh not found");
                    return;
                }
                listener.onStep("device_bind_success", bean);
                listener.onSuccess(bean);
            }, 2 * STEP_MS);
        }

        /** Keeps the gateway's Wi-Fi side in the token's mesh. */
        private BlueMeshSubDevBean bind() {
            synchronized (CloudStore.LOCK) {
                String meshId = TOKENS.get(token);
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh == null) {
                    return null;
                }
                JSONObject gateway = new JSONObject(true);
                String devId = CloudStore.newId("gw");
                gateway.put("devId", devId);
                gateway.put("nodeId", devId);
                gateway.put("name", "Gateway");
                gateway.put("productId", "");
                gateway.put("dps", new JSONObject(true));
                JSONObject modules = new JSONObject(true);
                JSONObject wifi = new JSONObject(true);
                wifi.put("isOnline", true);
                wifi.put("verSw", "1.0.3");
                JSONObject bluetooth = new JSONObject(true);
                bluetooth.put("isOnline", true);
                modules.put("wifi", wifi);
                modules.put("bluetooth", bluetooth);
                gateway.put("moduleMap", modules);
                CloudStore.array(mesh, "subDevs").add(gateway);
                CloudStore.save();
                CloudStore.log("gateway " + devId + " joined mesh " + meshId + " over Wi-Fi");
                return CloudStore.bean(gateway, BlueMeshSubDevBean.class);
            }
        }

        @Override
        public void stop() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
