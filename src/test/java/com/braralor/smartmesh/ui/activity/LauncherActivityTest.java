/*
 * Drives app start through three account states on one simulated cloud: signed out, signed in
 * without a network, and signed in with one. Each stage restarts the app with StartFixture.start
 * and checks which activity is on top. The stages must run in this order, because each one leaves
 * behind the sign-in or the network that the next start finds.
 */
package com.braralor.smartmesh.ui.activity;

import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.activity.account.GetStartActivity;
import com.braralor.smartmesh.ui.activity.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app starts on the login screen, the create-network screen or the home screen, as the account stands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class LauncherActivityTest {

    @Test
    public void startsWhereTheAccountStands() {
        StartFixture.cloud("{'accounts': {'ann@example.com': {'password': 'pw12345', 'countryCode': '86', 'nickName': '', 'headPic': ''}}}");
        Phone phone = StartFixture.start();
        assertTrue(phone.top() instanceof LoginActivity);
        StartFixture.signIn(phone, 1, "ann@example.com", "pw12345");
        phone.run("back");

        // Signed in without a network.
        phone = StartFixture.start();
        // The wait gives the start screen time to move on to its destination before the top
        // activity is read.
        phone.run("wait 2000");
        assertTrue(phone.top() instanceof GetStartActivity);
        // Creating the network "Home" here is what sends the third start to the home screen.
        phone.run("tap btn_create_home");
        phone.run("type new_network_name Home");
        phone.run("tap add_new_network_ok");
        phone.run("back");

        // Signed in with a network.
        phone = StartFixture.start();
        phone.run("wait 2000");
        assertTrue(phone.top() instanceof MainActivity);
    }
}
