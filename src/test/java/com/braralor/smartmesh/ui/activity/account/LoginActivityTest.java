package com.braralor.smartmesh.ui.activity.account;

import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: logging in with the password; an empty field or no country gets the app's reminder, a wrong password an error. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class LoginActivityTest {

    static final String CLOUD = "{'accounts': {'612345678': {'password': 'secret1', 'countryCode': '31', 'nickName': '', 'headPic': ''},"
            + " 'ann@example.com': {'password': 'pw12345', 'countryCode': '86', 'nickName': '', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'meshann01', 'name': 'Home_EE', 'owner': 'ann@example.com', 'resptime': 1797493663915,"
            + "  'subDevs': [], 'groups': []}]}";

    @Test
    public void logInByPhoneOrEmail() {
        StartFixture.cloud(CLOUD);
        Phone phone = StartFixture.start();
        assertTrue(phone.run("tap btn_login").contains("toast: Account or password can't be empty"));
        phone.run("type user_account 612345678");
        phone.run("type user_password wrong");
        assertTrue(phone.run("tap btn_login").contains("\"Please choose your country or area first.\""));
        phone.run("tap btn_confirm");
        phone.run("tap chose_country_or_area");
        phone.run("tap text1#4");
        assertTrue(phone.run("tap btn_login").contains("toast: Wrong password"));
        assertTrue(phone.top() instanceof LoginActivity);

        phone.run("type user_password secret1");
        phone.run("tap btn_login");
        // This account has no network yet.
        assertTrue(phone.top() instanceof GetStartActivity);
    }

    @Test
    public void logInByEmailToTheHomeScreen() {
        StartFixture.cloud(CLOUD);
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 1, "ann@example.com", "pw12345");
        assertTrue(phone.top() instanceof MainActivity);
    }
}
