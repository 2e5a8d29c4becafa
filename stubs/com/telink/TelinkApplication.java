// Stand-in for the mesh SDK's TelinkApplication (com.telink), the base of SmartMeshApplication:
// it starts the light service and hands the service's events to the listeners added for their type,
// on the main thread.
package com.telink;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Class<? extends Service> serviceClass;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void doInit() {
        doInit(this);
    }

    public void doInit(Context context) {
        // Nothing to prepare: the stand-in lights are read when the light service starts.
    }

    public void doDestroy() {
        if (serviceClass != null) {
            stopService(new Intent(this, serviceClass));
        }
    }

    public void startLightService(Class<? extends Service> serviceClass) {
        this.serviceClass = serviceClass;
        startService(new Intent(this, serviceClass));
    }

    public synchronized void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Called by the light service: delivers the event on the main thread to the listeners of its type.
     */
    public void dispatchEvent(final Event<String> event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener<String>> targets;
                synchronized (TelinkApplication.this) {
                    List<EventListener<String>> list = listeners.get(event.c());
                    if (list == null) {
                        return;
                    }
                    targets = new ArrayList<>(list);
                }
                for (EventListener<String> listener : targets) {
                    listener.performed(event);
                }
            }
        });
    }
}
