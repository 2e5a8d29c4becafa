// Stand-in for the cloud SDK (com.tuya): the mesh cloud, written from the app's call sites. The signed-in
// account's meshes, each with its sub-devices (and their dps), groups and members, live in CloudStore; every
// answer comes through the callbacks on the main thread. Commands published through the cloud are printed
// to standard output; dps published to a light are kept and told to the mesh's listener (onDpUpdate).
package com.tuya.smart.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class TuyaBlueMesh {

    private static final TuyaBlueMesh INSTANCE = new TuyaBlueMesh();
    /** One listener per mesh id, as registered through any instance of that mesh. */
    private static final Map<String, IMeshDevListener> LISTENERS = new HashMap<>();

    private static final String NOT_SIGNED_IN = "Not signed in";
    private static final String NO_MESH = "Mesh not found";
    private static final String NO_DEVICE = "Device not found";
    private static final String NO_GROUP = "Group not found";

    public static TuyaBlueMesh getMeshInstance() {
        return INSTANCE;
    }

    public static ITuyaBlueMesh newBlueMeshInstance(String meshId) {
        return new Mesh(meshId);
    }

    public static ITuyaBlueMeshGroup newMeshGroupInstance(long groupId) {
        return new Group(groupId);
    }

    /** A new mesh of the signed-in account. */
    public void createBlueMesh(String name, IBlueMeshCreateCallback callback) {
        BlueMeshBean bean = null;
        synchronized (CloudStore.LOCK) {
            String account = CloudStore.signedIn();
            if (account != null) {
                JSONObject mesh = new JSONObject(true);
                mesh.put("meshId", CloudStore.newId("mesh"));
                mesh.put("name", name);
                mesh.put("owner", account);
                mesh.put("resptime", System.currentTimeMillis());
                mesh.put("subDevs", new JSONArray());
                mesh.put("groups", new JSONArray());
                CloudStore.meshes().add(mesh);
                CloudStore.save();
                CloudStore.log("created mesh " + mesh.getString("meshId") + " \"" + name + "\" for " + account);
                bean = CloudStore.bean(mesh, BlueMeshBean.class);
            }
        }
        final BlueMeshBean created = bean;
        CloudStore.post(() -> {
            if (created == null) {
                callback.onError(code(NOT_SIGNED_IN), NOT_SIGNED_IN);
            } else {
                callback.onSuccess(created);
            }
        });
    }

    /** Fetching the list needs a signed-in account; getBlueMeshList then gives its meshes. */
    public void queryBlueMesh(IResultCallback callback) {
        boolean signedIn;
        synchronized (CloudStore.LOCK) {
            signedIn = CloudStore.signedIn() != null;
        }
        CloudStore.post(() -> {
            if (signedIn) {
                callback.onSuccess();
            } else {
                callback.onError(code(NOT_SIGNED_IN), NOT_SIGNED_IN);
            }
        });
    }

    public List<BlueMeshBean> getBlueMeshList() {
        List<BlueMeshBean> list = new ArrayList<>();
        synchronized (CloudStore.LOCK) {
            String account = CloudStore.signedIn();
            for (int i = 0; i < CloudStore.meshes().size(); i++) {
                JSONObject mesh = CloudStore.meshes().getJSONObject(i);
                if (account != null && account.equals(mesh.getString("owner"))) {
                    list.add(CloudStore.bean(mesh, BlueMeshBean.class));
                }
            }
        }
        return list;
    }

    private static String code(String error) {
        return error.toUpperCase().replace(' ', '_');
    }

    /** Makes the change under the store's lock and tells the callback its error, or success when it gives null. */
    private static void answer(IResultCallback callback, Supplier<String> change) {
        String error;
        synchronized (CloudStore.LOCK) {
            error = change.get();
        }
        CloudStore.post(() -> {
            if (error != null) {
                callback.onError(code(error), error);
            } else {
                callback.onSuccess();
            }
        });
    }

    private static void answer(IControlCallback callback, Supplier<String> change) {
        String error;
        synchronized (CloudStore.LOCK) {
            error = change.get();
        }
        CloudStore.post(() -> {
            if (error != null) {
                callback.onError(code(error), error);
            } else {
                callback.onSuccess();
            }
        });
    }

    private static List<BlueMeshSubDevBean> subDevBeans(JSONObject mesh) {
        List<BlueMeshSubDevBean> list = new ArrayList<>();
        if (mesh != null) {
            JSONArray subDevs = CloudStore.array(mesh, "subDevs");
            for (int i = 0; i < subDevs.size(); i++) {
                list.add(CloudStore.bean(subDevs.getJSONObject(i), BlueMeshSubDevBean.class));
            }
        }
        return list;
    }

    /** Merges the dps into the light's and tells the mesh's listener the light's whole dps. */
    private static void setDps(String meshId, JSONObject subDev, JSONObject dps) {
        JSONObject current = subDev.getJSONObject("dps");
        if (current == null) {
            current = new JSONObject(true);
            subDev.put("dps", current);
        }
        current.putAll(dps);
        final String nodeId = subDev.getString("nodeId");
        final String all = current.toJSONString();
        CloudStore.log("dps of " + nodeId + " in mesh " + meshId + ": " + all);
        CloudStore.post(() -> {
            IMeshDevListener listener;
            synchronized (CloudStore.LOCK) {
                listener = LISTENERS.get(meshId);
            }
            if (listener != null) {
                listener.onDpUpdate(nodeId, all);
            }
        });
    }

    private static final class Mesh implements ITuyaBlueMesh {
        private final String meshId;

        Mesh(String meshId) {
            this.meshId = meshId;
        }

        @Override
        public void removeMesh(IResultCallback callback) {
            answer(callback, () -> {
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh == null) {
                    return NO_MESH;
                }
                CloudStore.meshes().remove(mesh);
                CloudStore.save();
                CloudStore.log("removed mesh " + meshId);
                return null;
            });
        }

        @Override
        public void renameMesh(String name, IResultCallback callback) {
            answer(callback, () -> {
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh == null) {
                    return NO_MESH;
                }
                mesh.put("name", name);
                CloudStore.save();
                return null;
            });
        }

        /** A light joins the mesh; the same uuid added again keeps its devId. It starts on at 100. */
        @Override
        public void addSubDev(String uuid, String nodeId, String productId, String version, IAddSubDevCallback callback) {
            BlueMeshSubDevBean bean = null;
            synchronized (CloudStore.LOCK) {
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh != null) {
                    JSONObject subDev = CloudStore.subDev(mesh, "uuid", uuid);
                    if (subDev == null) {
                        subDev = new JSONObject(true);
                        subDev.put("devId", CloudStore.newId("dev"));
                        subDev.put("uuid", uuid);
                        subDev.put("name", "Device " + nodeId);
                        JSONObject dps = new JSONObject(true);
                        dps.put("1", true);
                        dps.put("3", 100);
                        subDev.put("dps", dps);
                        JSONObject modules = new JSONObject(true);
                        JSONObject bluetooth = new JSONObject(true);
                        bluetooth.put("isOnline", true);
                        modules.put("bluetooth", bluetooth);
                        subDev.put("moduleMap", modules);
                        CloudStore.array(mesh, "subDevs").add(subDev);
                    }
                    subDev.put("nodeId", nodeId);
                    subDev.put("productId", productId);
                    subDev.put("version", version);
                    CloudStore.save();
                    CloudStore.log("added " + subDev.getString("devId") + " (node " + nodeId + ", product "
                            + productId + ") to mesh " + meshId);
                    bean = CloudStore.bean(subDev, BlueMeshSubDevBean.class);
                }
            }
            final BlueMeshSubDevBean added = bean;
            CloudStore.post(() -> {
                if (added == null) {
                    callback.onError(code(NO_MESH), NO_MESH);
                } else {
                    callback.onSuccess(added);
                }
            });
        }

        @Override
        public void renameMeshSubDev(String devId, String name, IResultCallback callback) {
            answer(callback, () -> {
                JSONObject subDev = CloudStore.subDev(CloudStore.mesh(meshId), "devId", devId);
                if (subDev == null) {
                    return NO_DEVICE;
                }
                subDev.put("name", name);
                CloudStore.save();
                return null;
            });
        }

        /** The device leaves the mesh and every group of it. */
        @Override
        public void removeMeshSubDev(String devId, IResultCallback callback) {
            answer(callback, () -> {
                JSONObject mesh = CloudStore.mesh(meshId);
                JSONObject subDev = CloudStore.subDev(mesh, "devId", devId);
                if (subDev == null) {
                    return NO_DEVICE;
                }
                CloudStore.array(mesh, "subDevs").remove(subDev);
                JSONArray groups = CloudStore.array(mesh, "groups");
                for (int i = 0; i < groups.size(); i++) {
                    CloudStore.array(groups.getJSONObject(i), "devIds").remove(subDev.getString("devId"));
                }
                CloudStore.save();
                CloudStore.log("removed " + devId + " from mesh " + meshId);
                return null;
            });
        }

        @Override
        public BlueMeshSubDevBean getMeshSubDevBean(String devId) {
            synchronized (CloudStore.LOCK) {
                JSONObject subDev = CloudStore.subDev(CloudStore.mesh(meshId), "devId", devId);
                return subDev == null ? null : CloudStore.bean(subDev, BlueMeshSubDevBean.class);
            }
        }

        @Override
        public BlueMeshSubDevBean getMeshSubDevBeanByNodeId(String nodeId) {
            synchronized (CloudStore.LOCK) {
                JSONObject subDev = CloudStore.subDev(CloudStore.mesh(meshId), "nodeId", nodeId);
                return subDev == null ? null : CloudStore.bean(subDev, BlueMeshSubDevBean.class);
            }
        }

        @Override
        public List<BlueMeshSubDevBean> getMeshSubDevList() {
            synchronized (CloudStore.LOCK) {
                return subDevBeans(CloudStore.mesh(meshId));
            }
        }

        @Override
        public void getSubDevList(IBlueMeshGetSubDevListCallback callback) {
            final ArrayList<BlueMeshSubDevBean> list;
            synchronized (CloudStore.LOCK) {
                JSONObject mesh = CloudStore.mesh(meshId);
                list = mesh == null ? null : new ArrayList<>(subDevBeans(mesh));
            }
            CloudStore.post(() -> {
                if (list == null) {
                    callback.onError(code(NO_MESH), NO_MESH);
                } else {
                    callback.onSuccess(list);
                }
            });
        }

        /** The mesh's groups; the stand-in cloud keeps no rooms. */
        @Override
        public void getRoomAndGroupList(IGetMeshRoomAndGroupListCallback callback) {
            List<BlueMeshGroupBean> list = null;
            synchronized (CloudStore.LOCK) {
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh != null) {
                    list = new ArrayList<>();
                    JSONArray groups = CloudStore.array(mesh, "groups");
                    for (int i = 0; i < groups.size(); i++) {
                        list.add(CloudStore.bean(groups.getJSONObject(i), BlueMeshGroupBean.class));
                    }
                }
            }
            final List<BlueMeshGroupBean> groups = list;
            CloudStore.post(() -> {
                if (groups == null) {
                    callback.onError(code(NO_MESH), NO_MESH);
                } else {
                    callback.onSuccess(new ArrayList<BlueMeshRoomBean>(), groups);
                }
            });
        }

        /**
         * Unlike the real cloud, which gives out its own group ids, this stub picks 1000 or one
         * more than the largest id in any mesh, so a mesh holding ids 1000 and 1004 gives 1005; an
         * id of 0 means the mesh was not found.
         */
        @Override
        public void addGroup(String name, String productId, String localId, IAddGroupCallback callback) {
            long id = 0;
            synchronized (CloudStore.LOCK) {
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh != null) {
                    id = 1000;
                    for (int i = 0; i < CloudStore.meshes().size(); i++) {
                        JSONArray groups = CloudStore.array(CloudStore.meshes().getJSONObject(i), "groups");
                        for (int j = 0; j < groups.size(); j++) {
                            id = Math.max(id, groups.getJSONObject(j).getLongValue("id") + 1);
                        }
                    }
                    JSONObject group = new JSONObject(true);
                    group.put("id", id);
                    group.put("localId", localId);
                    group.put("name", name);
                    group.put("productId", productId);
                    group.put("devIds", new JSONArray());
                    CloudStore.array(mesh, "groups").add(group);
                    CloudStore.save();
                    CloudStore.log("added group " + id + " (" + localId + ") \"" + name + "\" to mesh " + meshId);
                }
            }
            final long groupId = id;
            CloudStore.post(() -> {
                if (groupId == 0) {
                    callback.onError(code(NO_MESH), NO_MESH);
                } else {
                    callback.onSuccess(groupId);
                }
            });
        }

        /**
         * Unlike the real SDK, nothing reaches a light: the bytes are only printed as hex, no dps
         * change and the mesh's listener hears nothing.
         */
        @Override
        public void publishRawData(byte[] data, IControlCallback callback) {
            answer(callback, () -> {
                if (CloudStore.mesh(meshId) == null) {
                    return NO_MESH;
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : data) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                CloudStore.log("raw data to mesh " + meshId + ": " + hex);
                return null;
            });
        }

        /**
         * No light is reached as with the real SDK: the dps are merged into the stored record, so
         * a later getMeshSubDevBean shows them, and the listener hears the light's whole dps, not
         * just the keys sent.
         */
        @Override
        public void publishDps(String nodeId, String dps, IControlCallback callback) {
            answer(callback, () -> {
                JSONObject subDev = CloudStore.subDev(CloudStore.mesh(meshId), "nodeId", nodeId);
                if (subDev == null) {
                    return NO_DEVICE;
                }
                setDps(meshId, subDev, JSON.parseObject(dps));
                CloudStore.save();
                return null;
            });
        }

        /** The dps go to every light of the mesh. */
        @Override
        public void broadcastDps(String dps, IControlCallback callback) {
            answer(callback, () -> {
                JSONObject mesh = CloudStore.mesh(meshId);
                if (mesh == null) {
                    return NO_MESH;
                }
                JSONArray subDevs = CloudStore.array(mesh, "subDevs");
                for (int i = 0; i < subDevs.size(); i++) {
                    if (CloudStore.isLight(subDevs.getJSONObject(i))) {
                        setDps(meshId, subDevs.getJSONObject(i), JSON.parseObject(dps));
                    }
                }
                CloudStore.save();
                return null;
            });
        }

        @Override
        public void registerMeshDevListener(IMeshDevListener listener) {
            synchronized (CloudStore.LOCK) {
                LISTENERS.put(meshId, listener);
            }
        }

        @Override
        public void unRegisterMeshDevListener() {
            synchronized (CloudStore.LOCK) {
                LISTENERS.remove(meshId);
            }
        }
    }

    private static final class Group implements ITuyaBlueMeshGroup {
        private final long groupId;

        Group(long groupId) {
            this.groupId = groupId;
        }

        @Override
        public void renameGroup(String name, IResultCallback callback) {
            answer(callback, () -> {
                JSONObject group = CloudStore.group(CloudStore.meshOfGroup(groupId), groupId);
                if (group == null) {
                    return NO_GROUP;
                }
                group.put("name", name);
                CloudStore.save();
                return null;
            });
        }

        /** A device of the group's mesh becomes a member. */
        @Override
        public void addDevice(String devId, IResultCallback callback) {
            answer(callback, () -> {
                JSONObject mesh = CloudStore.meshOfGroup(groupId);
                JSONObject group = CloudStore.group(mesh, groupId);
                if (group == null) {
                    return NO_GROUP;
                }
                if (CloudStore.subDev(mesh, "devId", devId) == null) {
                    return NO_DEVICE;
                }
                JSONArray members = CloudStore.array(group, "devIds");
                if (!members.contains(devId)) {
                    members.add(devId);
                }
                CloudStore.save();
                return null;
            });
        }

        @Override
        public void removeDevice(String devId, IResultCallback callback) {
            answer(callback, () -> {
                JSONObject group = CloudStore.group(CloudStore.meshOfGroup(groupId), groupId);
                if (group == null) {
                    return NO_GROUP;
                }
                CloudStore.array(group, "devIds").remove(devId);
                CloudStore.save();
                return null;
            });
        }

        @Override
        public void dismissGroup(IResultCallback callback) {
            answer(callback, () -> {
                JSONObject mesh = CloudStore.meshOfGroup(groupId);
                if (mesh == null) {
                    return NO_GROUP;
                }
                CloudStore.array(mesh, "groups").remove(CloudStore.group(mesh, groupId));
                CloudStore.save();
                CloudStore.log("dismissed group " + groupId);
                return null;
            });
        }

        @Override
        public void getGroupDevList(IGroupDevCallback callback) {
            List<BlueMeshSubDevBean> list = null;
            synchronized (CloudStore.LOCK) {
                JSONObject mesh = CloudStore.meshOfGroup(groupId);
                JSONObject group = CloudStore.group(mesh, groupId);
                if (group != null) {
                    list = new ArrayList<>();
                    JSONArray members = CloudStore.array(group, "devIds");
                    for (int i = 0; i < members.size(); i++) {
                        JSONObject subDev = CloudStore.subDev(mesh, "devId", members.getString(i));
                        if (subDev != null) {
                            list.add(CloudStore.bean(subDev, BlueMeshSubDevBean.class));
                        }
                    }
                }
            }
            final List<BlueMeshSubDevBean> members = list;
            CloudStore.post(() -> {
                if (members == null) {
                    callback.onError(code(NO_GROUP), NO_GROUP);
                } else {
                    callback.onSuccess(members);
                }
            });
        }
    }
}
