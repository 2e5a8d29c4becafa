/*
 * Opens the settings menu and checks that it shows the current network's cloud name. It then opens
 * four rows in turn, pressing back between them. Each page must be hosted by ThirdContentActivity
 * and show a view id belonging to that page. The virtual experience row instead opens
 * ExMainActivity.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class SettingFragmentTest {

    @Test
    public void showsTheNetworkAndOpensEachPage() {
        Phone phone = SettingsFixture.signIn().phone;
        String settings = phone.run("tap enter_setting");
        assertTrue(settings, settings.contains("tv_current_network_name AppCompatTextView \"Home_EE\""));
        // Each pair is the row to tap and a view id expected on the page it opens.
        String[][] rows = {{"account_info", "tv_user_info_account"}, {"enter_network_setting", "network_list"},
                {"set_language", "chose_nl"}, {"rl_more_setting_info", "check_version"}};
        for (String[] row : rows) {
            String page = phone.run("tap " + row[0]);
            assertTrue(page, page.startsWith("== com.braralor.smartmesh.ui.activity.ThirdContentActivity") && page.contains(row[1]));
            // Back returns to the settings menu so the next row can be tapped.
            phone.run("back");
        }
        phone.run("tap rl_virtual_experience");
        assertEquals("ExMainActivity", phone.top().getClass().getSimpleName());
    }
}
