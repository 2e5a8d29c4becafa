/*
 * Signs a person up by two paths on an empty simulated cloud and reads the cloud file back. The
 * phone path picks a country, asks for a code through StartFixture.validationCode, and is first
 * refused with a wrong code and then accepted with the right one. The email path swipes the pager
 * to its email page and asks for no code. Both paths end on GetStartActivity, with the new
 * account's password and country code in the cloud. The phone path also checks that the cloud
 * records the account as signedIn.
 */
package com.braralor.smartmesh.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A person signs up by phone (with the code the cloud sends) or by email and reaches the create-network screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class RegisterTest {

    @Test
    public void registerByPhoneWithTheCode() {
        File cloud = StartFixture.cloud(null);
        Phone phone = StartFixture.start();
        phone.run("tap start_register");
        phone.run("tap chose_country_or_area");
        // The fourth country entry is "Netherlands +31", and 31 is the countryCode expected in the
        // cloud later.
        assertTrue(phone.run("tap text1#4").contains("country_name_code AppCompatTextView \"Netherlands +31\""));
        phone.run("type edt_phone_number 612345678");
        phone.run("tap btn_phone_next");
        String code = StartFixture.validationCode(phone, "tap tv_get_phone_code", "612345678");
        phone.run("type user_password secret1");
        // Whichever of 123456 and 654321 differs from the real code is typed, so the code is
        // always wrong whatever was issued.
        phone.run("type edt_phone_code " + (code.equals("123456") ? "654321" : "123456"));
        assertTrue(phone.run("tap btn_done").contains("toast: Wrong validation code"));
        // A wrong code keeps the person on RegisterConfirmActivity so they can try again.
        assertTrue(phone.top() instanceof RegisterConfirmActivity);

        phone.run("type edt_phone_code " + code);
        phone.run("tap btn_done");
        assertTrue(phone.top() instanceof GetStartActivity);
        JSONObject stored = JSON.parseObject(StartFixture.read(cloud));
        // signedIn names the account the cloud treats as logged in once registration is done.
        assertEquals("612345678", stored.getString("signedIn"));
        assertEquals("secret1", stored.getJSONObject("accounts").getJSONObject("612345678").getString("password"));
        assertEquals("31", stored.getJSONObject("accounts").getJSONObject("612345678").getString("countryCode"));
    }

    @Test
    public void registerByEmail() {
        File cloud = StartFixture.cloud(null);
        Phone phone = StartFixture.start();
        phone.run("tap start_register");
        // A right-to-left swipe across vp_register turns the pager to its email page.
        phone.run("swipe vp_register 0.9 0.5 0.1 0.5");
        phone.run("tap chose_country_or_area");
        // The first country entry is the one stored as countryCode "86" below.
        phone.run("tap text1#1");
        phone.run("type user_account ann@example.com");
        // On the email path the password comes right after the address, with no validation code.
        phone.run("tap btn_email_next");
        phone.run("type user_password pw12345");
        phone.run("tap btn_done");
        assertTrue(phone.top() instanceof GetStartActivity);
        JSONObject stored = JSON.parseObject(StartFixture.read(cloud));
        assertEquals("pw12345", stored.getJSONObject("accounts").getJSONObject("ann@example.com").getString("password"));
        assertEquals("86", stored.getJSONObject("accounts").getJSONObject("ann@example.com").getString("countryCode"));
        // The password is not kept in the app's settings.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("smart_mesh_prefs", 0).getAll().containsValue("pw12345"));
    }
}
