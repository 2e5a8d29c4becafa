// Stand-in for the lights themselves: a plain mesh of lights read from the JSON file named by
// -Dmesh.devices (an array; each light: mac, meshName, password, address, productUUID, meshUUID,
// firmware, and optionally on and brightness). Each light keeps its on/off, brightness, colour and
// groups; it logs each command it receives to standard output and answers as the app reads it:
// 0xD0 {1,..} on / {0,..} off, 0xD2 {percent} brightness, 0xE2 {0x09, r, g, b, warm, cold, percent
// or 0, ..} colour (each followed by the online-status list); 0xE3 the online-status list; 0xDA the
// colour {r, g, b, warm, cold, 0, percent}; 0xC7 the firmware {0, four ASCII bytes}; 0xD7 {} the low
// bytes of its group addresses, {1, lo, hi} / {0, lo, hi} joins / leaves group hi lo. Other opcodes
// are only logged.
package com.telink.bluetooth.light;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telink.util.Event;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import unnamed.LightEvent;
import unnamed.StatusNotification;

public final class LightMesh {

    static final String EVENT_ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    static final String EVENT_GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";
    static final String EVENT_GET_FIRMWARE = "com.telink.bluetooth.light.EVENT_GET_FIRMWARE";
    static final String EVENT_GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";

    public static class Light {
        public String mac;
        public String meshName;
        public String password;
        public int address;
        public int productUUID;
        public int meshUUID;
        public String firmware;
        public boolean on;
        public int brightness;
        public int red = 255;
        public int green = 255;
        public int blue = 255;
        public int warm;
        public int cold;
        public final List<Integer> groups = new ArrayList<>();

        DeviceInfo deviceInfo(int status) {
            DeviceInfo info = new DeviceInfo();
            info.status = status;
            info.macAddress = mac;
            info.validMacAddress = mac.replace(":", "");
            info.productUUID = productUUID;
            info.meshUUID = meshUUID;
            info.meshAddress = address;
            info.firmwareRevision = firmware;
            return info;
        }
    }

    private static LightMesh instance;

    public final List<Light> lights = new ArrayList<>();

    /** The lights now in range: those read by the light service's last start. */
    public static synchronized LightMesh get() {
        if (instance == null) {
            instance = new LightMesh(System.getProperty("mesh.devices"));
        }
        return instance;
    }

    /** Reads the lights afresh from -Dmesh.devices (no file: no lights). */
    static synchronized LightMesh load() {
        instance = new LightMesh(System.getProperty("mesh.devices"));
        return instance;
    }

    private LightMesh(String file) {
        if (file == null) {
            return;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("mesh.devices: " + file, e);
        }
        JSONArray array = JSON.parseArray(text);
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            Light light = new Light();
            light.mac = o.getString("mac");
            light.meshName = o.getString("meshName");
            light.password = o.getString("password");
            light.address = Integer.decode(o.getString("address"));
            light.productUUID = Integer.decode(o.getString("productUUID"));
            light.meshUUID = Integer.decode(o.getString("meshUUID"));
            light.firmware = o.getString("firmware");
            light.on = !o.containsKey("on") || o.getBooleanValue("on");
            light.brightness = o.containsKey("brightness") ? o.getIntValue("brightness") : 100;
            lights.add(light);
        }
    }

    synchronized List<Light> inMesh(String meshName, String password) {
        List<Light> found = new ArrayList<>();
        for (Light light : lights) {
            if (light.meshName.equals(meshName) && light.password.equals(password)) {
                found.add(light);
            }
        }
        return found;
    }

    synchronized Light named(String meshName) {
        for (Light light : lights) {
            if (light.meshName.equals(meshName)) {
                return light;
            }
        }
        return null;
    }

    synchronized Light byMac(String mac) {
        for (Light light : lights) {
            if (light.mac.equals(mac)) {
                return light;
            }
        }
        return null;
    }

    /** A command reaching the lights of one mesh: logs it, applies it and returns the lights' answers. */
    synchronized List<Event<String>> receive(String meshName, String password, byte opcode, int address, byte[] params) {
        int op = opcode & 0xFF;
        int dst = address & 0xFFFF;
        int n = params == null ? 0 : params.length;
        System.out.println(String.format("[mesh] command opcode=0x%02X address=0x%04X params=%s", op, dst, hex(params)));
        List<Light> targets = new ArrayList<>();
        for (Light light : inMesh(meshName, password)) {
            if (dst == 0xFFFF || light.address == dst || (dst >= 0x8000 && light.groups.contains(dst))) {
                targets.add(light);
            }
        }
        List<Event<String>> answers = new ArrayList<>();
        boolean changed = false;
        switch (op) {
            case 0xD0:
                if (n > 0 && (params[0] == 0 || params[0] == 1)) {
                    for (Light light : targets) {
                        light.on = params[0] == 1;
                    }
                    changed = true;
                }
                break;
            case 0xD2:
                if (n > 0) {
                    for (Light light : targets) {
                        light.brightness = params[0] & 0xFF;
                    }
                    changed = true;
                }
                break;
            case 0xE2:
                if (n >= 7 && params[0] == 0x09) {
                    for (Light light : targets) {
                        light.red = params[1] & 0xFF;
                        light.green = params[2] & 0xFF;
                        light.blue = params[3] & 0xFF;
                        light.warm = params[4] & 0xFF;
                        light.cold = params[5] & 0xFF;
                        if (params[6] != 0) {
                            light.brightness = params[6] & 0xFF;
                        }
                    }
                    changed = true;
                }
                break;
            case 0xE3:
                if (!targets.isEmpty()) {
                    answers.add(onlineStatus(targets));
                }
                break;
            case 0xDA:
                for (Light light : targets) {
                    byte[] colour = {(byte) light.red, (byte) light.green, (byte) light.blue, (byte) light.warm,
                            (byte) light.cold, 0, (byte) light.brightness};
                    answers.add(new LightEvent(EVENT_GET_COLOR, new NotificationInfo(light.address, colour)));
                }
                break;
            case 0xC7:
                for (Light light : targets) {
                    byte[] firmware = new byte[5];
                    byte[] text = light.firmware.getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(text, 0, firmware, 1, Math.min(4, text.length));
                    answers.add(new LightEvent(EVENT_GET_FIRMWARE, new NotificationInfo(light.address, firmware)));
                }
                break;
            case 0xD7:
                if (n == 0) {
                    for (Light light : targets) {
                        byte[] groups = new byte[light.groups.size()];
                        for (int i = 0; i < groups.length; i++) {
                            groups[i] = (byte) (int) light.groups.get(i);
                        }
                        answers.add(new LightEvent(EVENT_GET_GROUP, new NotificationInfo(light.address, groups)));
                    }
                } else if (n >= 3) {
                    Integer group = (params[1] & 0xFF) | (params[2] & 0xFF) << 8;
                    for (Light light : targets) {
                        light.groups.remove(group);
                        if (params[0] == 1) {
                            light.groups.add(group);
                        }
                        System.out.println(String.format("[mesh] light 0x%04X groups %s", light.address, groupList(light)));
                    }
                }
                break;
            default:
                break;
        }
        if (changed && !targets.isEmpty()) {
            for (Light light : targets) {
                System.out.println(String.format("[mesh] light 0x%04X %s brightness=%d rgb=%d,%d,%d warm=%d cold=%d",
                        light.address, light.on ? "on" : "off", light.brightness, light.red, light.green, light.blue,
                        light.warm, light.cold));
            }
            answers.add(onlineStatus(targets));
        }
        return answers;
    }

    /** The online-status list of the given lights, all of them online. */
    LightEvent onlineStatus(List<Light> lights) {
        List<StatusNotification.StatusItem> items = new ArrayList<>();
        for (Light light : lights) {
            StatusNotification.StatusItem item = new StatusNotification.StatusItem();
            item.meshAddress = light.address;
            item.status = 1;
            item.connectionStatus = light.on ? ConnectionStatus.ON : ConnectionStatus.OFF;
            item.brightness = light.brightness;
            item.type = light.meshUUID;
            item.color = Color.rgb(light.red, light.green, light.blue);
            items.add(item);
        }
        return new LightEvent(EVENT_ONLINE_STATUS, items);
    }

    private static String groupList(Light light) {
        StringBuilder text = new StringBuilder();
        for (int group : light.groups) {
            text.append(String.format(" 0x%04X", group));
        }
        return text.toString().trim();
    }

    private static String hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(" %02X", b & 0xFF));
        }
        return text.toString().trim();
    }
}
