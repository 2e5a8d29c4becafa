/*
 * Enters demo mode from the create-network screen of an account that owns no mesh, and checks what
 * it pretends. It shows an "All devices" group with named lights, local groups that can be added
 * and deleted, and a device detail page whose effects ask for sign-in. StartFixture.rebound then
 * checks that list holders the lists reuse keep their buttons after rebinding.
 */
package com.braralor.smartmesh.ui.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.braralor.smartmesh.StartFixture.rebound;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.fragment.devicedetails.DeviceFiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The demo mode, here from the create-network screen of an account without a mesh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class DemoModeTest {

    @Test
    public void pretendLightsAndGroups() {
        // The account owns no mesh, so sign-in stops on the create-network screen, where the
        // experience button is.
        StartFixture.cloud("{'accounts': {'amy@example.com': {'password': 'secret1', 'countryCode': '44', 'nickName': '', 'headPic': ''}}}");
        StartFixture.lights("[]");
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 8, "amy@example.com", "secret1");
        phone.run("tap btn_experience");
        String screen = phone.run("screen");
        assertTrue(screen.contains("tv_group_name AppCompatTextView \"All devices\""));
        assertTrue(screen.contains("tv_device_name#1 TextView \"Floor lamp\""));
        assertTrue(screen.contains("tv_device_name#3 TextView \"A bulb\""));
        // After the tap, the first device shows the table-lamp icon in its off state.
        phone.run("tap llayout_click_area#1");
        ImageView lamp = (ImageView) phone.find("iv_device_icon#1");
        assertEquals(R.drawable.icon_device_table_lamp_off, shadowOf(lamp.getDrawable()).getCreatedFromResId());

        phone.run("tap main_item_add_group");
        phone.run("tap main_item_add_group");
        // Of the two groups just added, deleting this tile removes "Group 1" and leaves "Group 2".
        phone.run("tap ll_group_info#2");
        screen = phone.run("tap group_delete");
        assertFalse(screen.contains("\"Group 1\""));
        assertTrue(screen.contains("tv_group_name#2 AppCompatTextView \"Group 2\""));
        // a group added now gets an id of its own and leaves "Group 2" in place
        assertTrue(phone.run("tap main_item_add_group").contains("tv_current_num#1 TextView \"— 2\""));
        // holders that the lists reuse: a group tile keeps its delete button, the group row its arrow and add button
        assertEquals(View.VISIBLE, rebound(phone.find("ll_group_info#1"), 0, 1).findViewById(R.id.group_delete).getVisibility());
        View row = rebound(phone.find("main_item_add_group"), 1, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_item_add_group).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_more_room).getVisibility());

        // A long press on the third device opens its detail page, a DeviceFiveFragment in the
        // second_content container.
        phone.run("long llayout_click_area#3");
        assertTrue(((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.second_content)
                instanceof DeviceFiveFragment);
        phone.run("tap tv_dev_ctrl_breath");
        // In demo mode a breath effect is refused with a sign-in toast.
        assertTrue(phone.run("tap breath_img#1").contains("toast: Please sign in to use this feature"));
    }
}
