package com.braralor.smartmesh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.braralor.smartmesh.StartFixture.rebound;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.StartFixture;
import com.telink.bluetooth.light.LightMesh;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import unnamed.GroupDao;

/** The home screen of a network whose lights are in range: devices and groups, switching, adding and deleting groups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class HomeScreenTest {

    /**
     * Single quotes become double quotes when StartFixture writes the file, so the escaped \'
     * inside the kv value ends up as an escaped quote within a JSON string. Desk's stored state
     * (off, 60) matches its entry in LIGHTS, and group localId 8011 is the 0x8011 used when
     * switching the group.
     */
    static final String CLOUD = "{'accounts': {'612345678': {'password': 'secret1', 'countryCode': '31', 'nickName': '', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'meshhome01', 'name': 'Home_EE', 'owner': '612345678', 'resptime': 1797493663915,"
            + "  'subDevs': [{'devId': 'dev01', 'uuid': 'A4C138000001', 'nodeId': '01', 'name': 'Kitchen', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': true, '3': 100}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev02', 'uuid': 'A4C138000002', 'nodeId': '02', 'name': 'Desk', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': false, '3': 60}, 'moduleMap': {'bluetooth': {'isOnline': true}}}],"
            + "  'groups': [{'id': 7001, 'localId': '8011', 'name': 'Living', 'devIds': ['dev01']}]}],"
            + " 'kv': {'meshhome01.MeshName': '{\\'localName\\':\\'Home\\',\\'net_id\\':\\'meshhome01\\',\\'net_mesh_name\\':\\'Home_EE\\'}'}}";

    /**
     * Each mac is a cloud uuid with colons added. Only the second light sets on and brightness,
     * and after login the first shows as on.
     */
    static final String LIGHTS = "[{'mac': 'A4:C1:38:00:00:01', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 1,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40'},"
            + " {'mac': 'A4:C1:38:00:00:02', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 2,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40', 'on': false, 'brightness': 60}]";

    /**
     * Set on every sign-in so a test can reread what the app saved to the cloud.
     */
    private File cloud;

    /** Logs in as a person does; the app then connects to the lights by itself. */
    private Phone signIn() {
        cloud = StartFixture.cloud(CLOUD);
        StartFixture.lights(LIGHTS);
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 4, "612345678", "secret1");
        return phone;
    }

    /** The drawable a tile shows, by resource name. */
    private static String icon(Phone phone, String id) {
        ImageView view = (ImageView) phone.find(id);
        // The shadow reports the resource id the drawable was created from, and its entry name
        // ends in _offline, _on or _off.
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTheNetworkAndFollowsTheLights() {
        Phone phone = signIn();
        String screen = phone.run("screen");
        assertTrue(screen.contains("tv_group_name#1 AppCompatTextView \"All devices\""));
        assertTrue(screen.contains("tv_group_name#2 AppCompatTextView \"Living\""));
        assertTrue(screen.contains("tv_device_name#1 TextView \"Kitchen\""));
        assertTrue(screen.contains("tv_device_name#2 TextView \"Desk\""));
        // The cloud alone (no gateway) can't tell whether they are on: offline until the lights answer.
        assertTrue(icon(phone, "iv_device_icon#1").endsWith("_offline"));

        assertTrue(StartFixture.heard(phone, "wait 3000").contains("[mesh] logged in to mesh Home"));
        assertTrue(icon(phone, "iv_device_icon#1").endsWith("_on"));
        assertTrue(icon(phone, "iv_device_icon#2").endsWith("_off"));

        // Another phone renames a light in the cloud; pulling the list down shows it.
        TuyaBlueMesh.newBlueMeshInstance("meshhome01").renameMeshSubDev("dev02", "Reading", new IResultCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
        // A drag from 10% to 90% of the height, which is a pull-down that reloads from the cloud.
        phone.run("swipe refresh_data 0.5 0.1 0.5 0.9");
        assertTrue(phone.run("wait 1500").contains("tv_device_name#2 TextView \"Reading\""));
    }

    @Test
    public void tapSwitchesALightAGroupOrAll() {
        Phone phone = signIn();
        phone.run("wait 3000");
        LightMesh.Light kitchen = LightMesh.get().lights.get(0), desk = LightMesh.get().lights.get(1);
        // Kitchen starts on, so tapping its tile sends 00 to its address 0x0001 and it turns off.
        assertTrue(StartFixture.heard(phone, "tap llayout_click_area#1").contains("[mesh] command opcode=0xD0 address=0x0001 params=00"));
        assertFalse(kitchen.on);
        assertTrue(icon(phone, "iv_device_icon#1").endsWith("_off"));

        // Tile 1 is "All devices", which switches the whole mesh at address 0xFFFF and turns both
        // lights on.
        assertTrue(StartFixture.heard(phone, "tap group_switch_on#1").contains("[mesh] command opcode=0xD0 address=0xFFFF params=01"));
        assertTrue(kitchen.on && desk.on);
        assertTrue(icon(phone, "iv_device_icon#2").endsWith("_on"));

        // The kitchen light is in the group "Living" (0x8011), as the cloud says.
        kitchen.groups.add(0x8011);
        // Only Kitchen joined 0x8011, so Desk ignores the command and stays on.
        assertTrue(StartFixture.heard(phone, "tap group_switch_off#2").contains("[mesh] command opcode=0xD0 address=0x8011 params=00"));
        assertFalse(kitchen.on);
        assertTrue(desk.on);
        assertTrue(icon(phone, "iv_device_icon#1").endsWith("_off"));
    }

    @Test
    public void addAndDeleteAGroup() {
        Phone phone = signIn();
        phone.run("wait 3000");
        // The next group takes the following local id after 8011 (8012) and appears as the cloud's
        // second group.
        assertTrue(phone.run("tap main_item_add_group").contains("tv_group_name#3 AppCompatTextView \"Group 2\""));
        JSONArray groups = JSON.parseObject(StartFixture.read(cloud)).getJSONArray("meshes").getJSONObject(0).getJSONArray("groups");
        assertEquals("Group 2", groups.getJSONObject(1).getString("name"));
        assertEquals("8012", groups.getJSONObject(1).getString("localId"));
        assertEquals("Group 2", GroupDao.getInstance().loadGroups().get(0x8012).name);

        LightMesh.Light desk = LightMesh.get().lights.get(1);
        // Desk joins the new group so the delete can be seen removing the membership from the
        // light too.
        desk.groups.add(0x8012);
        phone.run("tap ll_group_info#3");
        assertFalse(phone.run("tap group_delete").contains("Group 2"));
        assertFalse(desk.groups.contains(0x8012));
        groups = JSON.parseObject(StartFixture.read(cloud)).getJSONArray("meshes").getJSONObject(0).getJSONArray("groups");
        assertEquals(1, groups.size());
        assertNull(GroupDao.getInstance().loadGroups().get(0x8012));
    }

    /** A group tile keeps its manage and delete buttons in a holder reused from "All devices", the group row its arrow and add button, and a long press opens a group by its name. */
    @Test
    public void groupTileKeepsItsButtonsAndName() {
        Phone phone = signIn();
        phone.run("wait 3000");
        // Binds a holder at position 0 and then at 1, so the group tile must restore the buttons
        // the first binding may have hidden.
        View tile = rebound(phone.find("ll_group_info#1"), 0, 1);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.group_manage).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.group_delete).getVisibility());
        View row = rebound(phone.find("main_item_add_group"), 1, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_item_add_group).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_more_room).getVisibility());
        // Tile 2 is "Living"; the opened screen gets the group's name as the "name" extra.
        phone.run("long ll_group_info#2");
        assertEquals("Living", phone.top().getIntent().getStringExtra("name"));
    }
}
