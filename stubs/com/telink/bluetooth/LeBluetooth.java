// Stand-in for the mesh SDK's LeBluetooth (com.telink.bluetooth), written from the app's calls:
// a() is the instance, a(Context) tells whether the phone has Bluetooth LE, b(Context) is the adapter.
// The phone here reaches the stand-in lights (LightMesh), so it has Bluetooth LE.
package com.telink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class LeBluetooth {

    private static final LeBluetooth instance = new LeBluetooth();

    public static LeBluetooth a() {
        return instance;
    }

    public boolean a(Context context) {
        return true;
    }

    public BluetoothAdapter b(Context context) {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
