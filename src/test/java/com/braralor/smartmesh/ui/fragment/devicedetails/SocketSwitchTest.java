/*
 * Opens SecondActivity directly, with mesh_address and page_type extras, to show a switch or
 * socket page for one device. Taps are checked against the mesh command text that
 * ControlFixture.listen collects. Device reports are simulated by setting fields on a
 * ControlFixture light and calling MeshCommands.sendModeCommand, after which the channel images
 * are compared by their drawable resource ids. Names typed in the rename dialog are checked on
 * screen, after the page is reopened, and for the switch also in DeviceDao.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.braralor.smartmesh.ControlFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.SecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import unnamed.DeviceDao;
import unnamed.MeshCommands;

/** The socket and switch pages (control types 10-15). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class SocketSwitchTest {

    /**
     * Reads the resource id that the ImageView's current drawable was created from, via the
     * Robolectric shadow, so on/off states can be compared with R.drawable constants.
     */
    private static int image(Phone phone, String id) {
        return shadowOf(((ImageView) phone.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void channelsDeviceNamesAndCountDown() {
        Phone phone = ControlFixture.home();
        // Starts capturing before the page opens, so every command the page sends lands in the
        // log.
        ByteArrayOutputStream log = ControlFixture.listen();
        // the three-gang switch at address 3 (page 15)
        Phone.start(new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("mesh_address", 3).putExtra("page_type", 15));
        phone.run("tap img_switch_2");
        assertTrue(log.toString().contains("[mesh] command opcode=0xD0 address=0x0003 params=12 00 00"));
        phone.run("touch ll_off_on 0.5 0.5");
        // Touching the middle of ll_off_on turns the simulated device at address 3 on.
        assertTrue(ControlFixture.light(3).on);
        // the switch reports its channels (bits 0 and 2: channels 3 and 1 on)
        ControlFixture.light(3).red = 10;
        ControlFixture.light(3).brightness = 5;
        // The light's fields are set first, then sendModeCommand makes address 3 report them. The
        // 100 ms wait lets the report reach the open page before the images are read.
        MeshCommands.sendModeCommand(3);
        phone.run("wait 100");
        assertEquals(R.drawable.img_switch_oneway_on, image(phone, "img_switch"));
        assertEquals(R.drawable.img_switch_oneway_off, image(phone, "img_switch_2"));
        assertEquals(R.drawable.img_switch_oneway_on, image(phone, "img_switch_3"));
        phone.run("tap img_switch");
        // After the report, tapping channel 1 logs params 21 00 00, unlike the 12 00 00 logged for
        // channel 2 before any report.
        assertTrue(log.toString().contains("params=21 00 00"));
        phone.run("tap ll_switch_name_3");
        phone.run("type edt_change_name_input Fan");
        assertTrue(phone.run("tap btn_confirm").contains("tv_switch_name_3 AppCompatTextView \"Fan\""));
        phone.run("touch ll_count_down 0.5 0.5");
        // Confirming the count-down dialog without changes shows a label containing <1. Cancelling
        // empties the label.
        phone.run("tap btn_confirm");
        assertTrue(phone.run("screen").matches("(?s).*tv_count_down AppCompatTextView \"[^\"]*<1[^\"]*\".*"));
        assertTrue(phone.run("tap tv_cancel_count_down").contains("tv_count_down AppCompatTextView \"\""));
        phone.run("back");
        // the name stays with the switch: the page opened again shows it, and it is stored
        Phone.start(new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("mesh_address", 3).putExtra("page_type", 15));
        assertTrue(phone.run("screen").contains("tv_switch_name_3 AppCompatTextView \"Fan\""));
        // The new name must also be stored in the channelThree field of the device loaded under
        // key 3.
        assertEquals("Fan", DeviceDao.getInstance().loadDevices().get(3).channelThree);
        phone.run("back");
        // the two-socket strip (page 11): rename the second socket
        Phone.start(new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("mesh_address", 2).putExtra("page_type", 11));
        phone.run("tap ll_socket_name_2");
        phone.run("type edt_change_name_input Lamp");
        String screen = phone.run("tap btn_confirm");
        assertTrue(screen.contains("tv_socket_name_2 AppCompatTextView \"Lamp\""));
        // Renaming the second socket leaves the first socket's label at its default text.
        assertTrue(screen.contains("tv_socket_name AppCompatTextView \"插座1\""));
    }

    @Test
    public void socketPagesUseTheMeshDeviceAndItsReports() {
        Phone phone = ControlFixture.home();
        ByteArrayOutputStream log = ControlFixture.listen();
        // the three-outlet strip at address 3 (page 12) reports outlets 1 and 3 on
        ControlFixture.light(3).red = 10;
        ControlFixture.light(3).brightness = 5;
        Phone.start(new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("mesh_address", 3).putExtra("page_type", 12));
        MeshCommands.sendModeCommand(3);
        phone.run("wait 100");
        assertEquals(R.drawable.img_platooninsert_5_on, image(phone, "img_socket_switch_1"));
        assertEquals(R.drawable.img_platooninsert_5_off, image(phone, "img_socket_switch_2"));
        phone.run("tap img_socket_switch_1");
        // Outlet 1 is on after the report, and tapping it must log params 21 00 00 for address
        // 0x0003.
        assertTrue(log.toString().contains("address=0x0003 params=21 00 00"));
        // a name given to outlet 3 is the device's, so the page shows it when opened again
        phone.run("tap ll_socket_3");
        phone.run("type edt_change_name_input Fan");
        phone.run("tap btn_confirm");
        phone.run("back");
        Phone.start(new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("mesh_address", 3).putExtra("page_type", 12));
        assertTrue(phone.run("screen").contains("tv_socket_name_3 AppCompatTextView \"Fan\""));
        phone.run("back");
        // the two-socket strip at address 2 (page 11) reports socket 1 on; once the page is
        // closed, a report of brightness 0 no longer reaches it
        ControlFixture.light(2).red = 10;
        ControlFixture.light(2).brightness = 2;
        Phone.start(new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("mesh_address", 2).putExtra("page_type", 11));
        MeshCommands.sendModeCommand(2);
        phone.run("wait 100");
        assertEquals(R.drawable.img_sockethole_2_on, image(phone, "img_socket"));
        phone.run("back");
        // No assertion follows. This step passes if the report sent after the page closed, and the
        // wait, finish without an error.
        ControlFixture.light(2).brightness = 0;
        MeshCommands.sendSwitch(2, true);
        phone.run("wait 100");
    }
}
