// Stand-in for the mesh SDK's light service (com.telink.bluetooth.light), the base of the app's
// TelinkLightService: it logs in to a mesh of the stand-in lights (LightMesh), scans for lights still in
// their factory mesh, moves one into a mesh, sends commands and turns the lights' answers into events
// for TelinkApplication's listeners. Modes: 1 idle, 2 scan, 4 auto-connect, 8 mesh update.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.telink.TelinkApplication;
import com.telink.util.Event;

import java.util.List;

import unnamed.ConnectParameters;
import unnamed.DeviceStatusEvent;
import unnamed.MeshUpdateParams;
import unnamed.RefreshNotifyParameters;
import unnamed.ScanEvent;
import unnamed.ScanParams;
import unnamed.ServiceEvent;

public class LightService extends Service {

    private static final String EVENT_SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    private static final String EVENT_STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";
    private static final String EVENT_LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    private static final String EVENT_LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";

    private static final int MODE_IDLE = 1;
    private static final int MODE_SCAN = 2;
    private static final int MODE_AUTO_CONNECT = 4;
    private static final int MODE_UPDATE_MESH = 8;

    private static final int STATUS_LOGIN = 3;
    private static final int STATUS_LOGOUT = 4;
    private static final int STATUS_UPDATE_MESH_COMPLETED = 10;
    private static final int STATUS_UPDATE_MESH_FAILURE = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object refreshToken = new Object();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            System.out.println("[mesh] scan timed out");
            post(new ScanEvent(EVENT_LE_SCAN_TIMEOUT, null));
        }
    };

    private LightMesh mesh;
    private int mode = MODE_IDLE;
    private boolean login;
    private String meshName;
    private String password;

    @Override
    public void onCreate() {
        super.onCreate();
        mesh = LightMesh.load();
        post(new ServiceEvent(EVENT_SERVICE_CONNECTED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized boolean isLogin() {
        return login;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void autoConnect(ConnectParameters params) {
        mode = MODE_AUTO_CONNECT;
        if (login && meshName.equals(params.meshName) && password.equals(params.password)) {
            return;
        }
        meshName = params.meshName;
        password = params.password;
        List<LightMesh.Light> lights = mesh.inMesh(meshName, password);
        login = !lights.isEmpty();
        if (!login) {
            System.out.println("[mesh] login to mesh " + meshName + ": no light of that mesh answers");
            DeviceInfo info = new DeviceInfo();
            info.status = STATUS_LOGOUT;
            post(new DeviceStatusEvent(EVENT_STATUS_CHANGED, info, "login failed"));
            return;
        }
        LightMesh.Light light = lights.get(0);
        System.out.println(String.format("[mesh] logged in to mesh %s through light 0x%04X (%d lights)",
                meshName, light.address, lights.size()));
        post(new DeviceStatusEvent(EVENT_STATUS_CHANGED, light.deviceInfo(STATUS_LOGIN), "login"));
        post(mesh.onlineStatus(lights));
    }

    public void autoRefreshNotify(RefreshNotifyParameters params) {
        handler.removeCallbacksAndMessages(refreshToken);
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                synchronized (LightService.this) {
                    if (login) {
                        post(mesh.onlineStatus(mesh.inMesh(meshName, password)));
                    }
                }
            }
        };
        for (int i = 0; i < params.refreshRepeatCount; i++) {
            handler.postAtTime(refresh, refreshToken, SystemClock.uptimeMillis() + (long) i * params.refreshInterval);
        }
    }

    public void autoRefreshNotify(boolean enable, RefreshNotifyParameters params) {
        if (enable) {
            autoRefreshNotify(params);
        } else {
            handler.removeCallbacksAndMessages(refreshToken);
        }
    }

    public synchronized void idleMode(boolean disconnect) {
        mode = MODE_IDLE;
        handler.removeCallbacks(scanTimeout);
        if (disconnect) {
            disconnect();
        }
    }

    public synchronized void disconnect() {
        if (login) {
            login = false;
            System.out.println("[mesh] logged out of mesh " + meshName);
            DeviceInfo info = new DeviceInfo();
            info.status = STATUS_LOGOUT;
            post(new DeviceStatusEvent(EVENT_STATUS_CHANGED, info, "logout"));
        }
    }

    /**
     * A real Bluetooth LE scan reports each light it finds, but this stub reports at most one: the
     * first light whose mesh name equals the factory name. After that it only posts the timeout,
     * scanTimeout seconds later.
     */
    public synchronized void startScan(ScanParams params) {
        mode = MODE_SCAN;
        handler.removeCallbacks(scanTimeout);
        LightMesh.Light light = mesh.named(params.factoryName);
        if (light != null) {
            System.out.println("[mesh] scan for mesh " + params.factoryName + ": found light " + light.mac);
            post(new ScanEvent(EVENT_LE_SCAN, light.deviceInfo(0)));
        } else {
            System.out.println("[mesh] scan for mesh " + params.factoryName + ": no light");
        }
        handler.postDelayed(scanTimeout, params.scanTimeout * 1000L);
    }

    public synchronized void updateMesh(MeshUpdateParams params) {
        mode = MODE_UPDATE_MESH;
        handler.removeCallbacks(scanTimeout);
        LightMesh.Light light = mesh.byMac(params.deviceInfo.macAddress);
        DeviceInfo info;
        if (light != null && light.meshName.equals(params.factoryName) && light.password.equals(params.factoryPassword)) {
            light.meshName = params.localName;
            light.password = params.password;
            light.address = params.deviceInfo.meshAddress;
            System.out.println(String.format("[mesh] light %s moved into mesh %s at address 0x%04X",
                    light.mac, light.meshName, light.address));
            info = light.deviceInfo(STATUS_UPDATE_MESH_COMPLETED);
        } else {
            System.out.println("[mesh] mesh update of light " + params.deviceInfo.macAddress + " failed");
            info = new DeviceInfo();
            info.status = STATUS_UPDATE_MESH_FAILURE;
            info.macAddress = params.deviceInfo.macAddress;
        }
        post(new DeviceStatusEvent(EVENT_STATUS_CHANGED, info, "update mesh"));
        mode = MODE_IDLE;
    }

    /**
     * Unlike the SDK's service, which writes the command over Bluetooth LE to the light it is
     * connected through, this stub applies it at once to the lights read from -Dmesh.devices and
     * posts their answers to the main thread; while not logged in, the command is dropped without
     * any error.
     */
    public synchronized void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        if (!login) {
            return;
        }
        for (Event<String> answer : mesh.receive(meshName, password, opcode, address, params)) {
            post(answer);
        }
    }

    private void post(Event<String> event) {
        ((TelinkApplication) getApplication()).dispatchEvent(event);
    }
}
