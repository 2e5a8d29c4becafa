// Stand-in for the cloud SDK (com.tuya): a firmware update, written from the app's call sites. For a device
// the cloud holds it reports progress 0..100 and succeeds, leaving its Wi-Fi module (else its Bluetooth module)
// at firmware 1.0.4; for any other device it fails.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

/**
 * Drives the whole update through delayed posts to a main-looper Handler. startOta checks the
 * device under CloudStore.LOCK and queues progress 0, 25, 50, 75 and 100 at 500 ms steps. At 3000
 * ms it looks the device up again before writing the new version. onDestroy drops every post still
 * queued.
 */
public class TuyaOta {

    private static final String NEWEST_FIRMWARE = "1.0.4";
    private static final int TYPE = 0;
    private static final long STEP_MS = 500;

    public static ITuyaOta newOtaInstance(String devId) {
        return new Ota(devId);
    }

    private static final class Ota implements ITuyaOta {
        private final String devId;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private IOtaListener listener;

        Ota(String devId) {
            this.devId = devId;
        }

        @Override
        public void setOtaListener(IOtaListener listener) {
            this.listener = listener;
        }

        @Override
        public void startOta() {
            boolean found;
            synchronized (CloudStore.LOCK) {
                found = CloudStore.subDev(devId) != null;
            }
            if (!found) {
                handler.postDelayed(() -> listener.onFailure(TYPE, "DEVICE_NOT_FOUND", "Device not found"), STEP_MS);
                return;
            }
            for (int step = 0; step <= 4; step++) {
                final int progress = step * 25;
                handler.postDelayed(() -> listener.onProgress(TYPE, progress), (step + 1) * STEP_MS);
            }
            handler.postDelayed(() -> {
                boolean updated = false;
                synchronized (CloudStore.LOCK) {
                    JSONObject subDev = CloudStore.subDev(devId);
                    JSONObject modules = subDev == null ? null : subDev.getJSONObject("moduleMap");
                    if (modules != null) {
                        JSONObject module = modules.getJSONObject(modules.containsKey("wifi") ? "wifi" : "bluetooth");
                        if (module != null) {
                            module.put("verSw", NEWEST_FIRMWARE);
                            CloudStore.save();
                            CloudStore.log("firmware of " + devId + " is now " + NEWEST_FIRMWARE);
                            updated = true;
                        }
                    }
                }
                if (updated) {
                    listener.onSuccess(TYPE);
                } else {
                    listener.onFailure(TYPE, "DEVICE_NOT_FOUND", "Device not found");
                }
            }, 6 * STEP_MS);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
