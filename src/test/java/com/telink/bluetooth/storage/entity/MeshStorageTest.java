/*
 * Saves two meshes, each with one device linked through setMesh, using the entities' own save
 * methods. It then reads the first mesh back through a new DAO session without an identity scope,
 * so the values come from the database rather than from the objects in memory. The checks cover
 * the mesh's display name and byte array, that its device list holds only its own device, and that
 * device's fields, including a null flag and its link back to the mesh. The application context is
 * given to AppUtils before anything is saved.
 */
package com.telink.bluetooth.storage.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import unnamed.AppUtils;
import unnamed.DaoMaster;
import unnamed.DaoSession;
import unnamed.DaoSessionHolder;

@RunWith(RobolectricTestRunner.class)
public class MeshStorageTest {

    @Test
    public void savedMeshLoadsBackWithItsDevices() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());

        Mesh home = new Mesh("mesh-1", "Home", "home_mesh", "1234", new byte[]{1, 2, 3}, 10L, 20L);
        home.save();
        Device lamp = new Device("dev-1", "Lamp", "A4:C1:38:00:00:01", 1, 0x10, 7, true, null, 30L, 40L, null);
        lamp.setMesh(home);
        lamp.save();
        // A second mesh with its own device shows that getDevices returns only the loaded mesh's
        // devices.
        Mesh office = new Mesh("mesh-2", "Office", "office_mesh", "5678", null, 11L, 21L);
        office.save();
        Device desk = new Device("dev-2", "Desk", "A4:C1:38:00:00:02", 2, 0x10, 7, false, true, 31L, 41L, null);
        desk.setMesh(office);
        desk.save();

        // A session without an identity scope reads the rows back from the database.
        DaoSession fresh = new DaoMaster(DaoSessionHolder.getDefaultSession().getDatabase())
                .newSession(IdentityScopeType.None);
        Mesh loaded = fresh.getMeshDao().load("mesh-1");
        assertEquals("Home", loaded.getDisplayName());
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.getLtk());

        List<Device> devices = loaded.getDevices();
        assertEquals(1, devices.size());
        Device device = devices.get(0);
        assertEquals("dev-1", device.getId());
        assertEquals("Lamp", device.getDisplayName());
        assertEquals("A4:C1:38:00:00:01", device.getMacAddress());
        assertEquals(1, device.getMeshAddress());
        assertEquals(true, device.getShow());
        // Lamp was built with null where Desk got true, and the null is read back as null, not
        // false.
        assertEquals(null, device.getFollowTheSun());
        assertEquals("home_mesh", device.getMesh().getMeshName());
    }
}
