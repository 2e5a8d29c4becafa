/*
 * Resets a phone account's password through the forgot-password screens, then checks the change in
 * two places: the cloud file and a fresh login. The cloud is the JSON file that StartFixture.cloud
 * returns, read back with StartFixture.read.
 */
package com.braralor.smartmesh.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** "Forgot password" sets a new password with the code the cloud sends; back on the login screen it logs in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class ForgotPasswordTest {

    @Test
    public void newPasswordLogsIn() {
        File cloud = StartFixture.cloud("{'accounts': {'612345678': {'password': 'secret1', 'countryCode': '31', 'nickName': '', 'headPic': ''}}}");
        Phone phone = StartFixture.start();
        phone.run("tap forget_password");
        phone.run("tap chose_country_or_area");
        // The fourth country entry is "Netherlands +31", which matches the account's countryCode
        // "31".
        phone.run("tap text1#4");
        phone.run("type edt_phone_number 612345678");
        assertTrue(phone.run("tap btn_phone_next").contains("page_title AppCompatTextView \"Find password\""));
        // validationCode makes the given tap send a code for the number and hands that code back,
        // so the test never hard-codes it.
        String code = StartFixture.validationCode(phone, "tap tv_get_phone_code", "612345678");
        phone.run("type edt_phone_code " + code);
        phone.run("type user_password newpass2");
        assertTrue(phone.run("tap btn_done").contains("toast: Password changed"));
        // The wait lets the app leave for the login screen after the success toast.
        phone.run("wait 2500");
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("newpass2", JSON.parseObject(StartFixture.read(cloud)).getJSONObject("accounts")
                .getJSONObject("612345678").getString("password"));

        // This account owns no network, so logging in with the new password ends on
        // GetStartActivity.
        StartFixture.signIn(phone, 4, "612345678", "newpass2");
        assertTrue(phone.top() instanceof GetStartActivity);
    }
}
