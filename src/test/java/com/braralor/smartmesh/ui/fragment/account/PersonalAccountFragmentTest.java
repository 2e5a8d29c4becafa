package com.braralor.smartmesh.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.fragment.setting.SettingsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class PersonalAccountFragmentTest {

    @Test
    public void nicknameAvatarPasswordAndLogOut() throws Exception {
        SettingsFixture f = SettingsFixture.signIn();
        File cloud = f.cloud;
        Phone phone = f.phone;
        phone.run("tap enter_setting");
        String page = phone.run("tap account_info");
        assertTrue(page, page.contains("tv_user_info_account AppCompatTextView \"amy@example.com\"")
                && page.contains("tv_user_info_icon AppCompatTextView \"Amy\""));

        phone.run("tap user_info_name");
        phone.run("type new_user_name Amy Lee");
        assertTrue(phone.run("tap change_user_name_confirm").contains("tv_user_info_icon AppCompatTextView \"Amy Lee\""));
        assertEquals("Amy Lee", account(cloud).getString("nickName"));
        assertEquals("Amy Lee", AppPrefs.loadUserInfo().factoryPassword);

        String reset = phone.run("tap user_info_change_password");
        assertTrue(reset, reset.contains("ResetEmailPasswordActivity") && reset.contains("amy@example.com"));
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            phone.run("tap get_code");
        } finally {
            System.setOut(stdout);
        }
        Matcher code = Pattern.compile("validation code for amy@example.com: (\\d{6})").matcher(printed.toString());
        assertTrue(printed.toString(), code.find());
        phone.run("type phone_auth_code " + code.group(1));
        phone.run("type user_set_password newpass9");
        phone.run("tap btn_confirm_password");
        phone.run("wait 1500");
        assertEquals("LoginActivity", phone.top().getClass().getSimpleName());
        StartFixture.signIn(phone, 1, "amy@example.com", "newpass9");
        phone.run("wait 2000");
        assertEquals("MainActivity", phone.top().getClass().getSimpleName());

        phone.run("tap enter_setting");
        phone.run("tap account_info");
        // The picker is another app: the phone hands back the picture a person picked.
        phone.run("tap user_info_img");
        assertTrue(phone.run("tap chose_user_img_from_photos").contains("act=android.intent.action.GET_CONTENT typ=image/*"));
        File picture = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, phone.top(), "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(picture))),
                ClassParameter.from(String.class, "phone"));
        assertTrue(phone.run("wait 1500").contains("toast: Avatar saved"));
        assertTrue(new File(account(cloud).getString("headPic")).isFile());

        phone.run("tap exit_login");
        phone.run("wait 1000");
        assertEquals("LoginActivity", phone.top().getClass().getSimpleName());
        assertEquals("", AppPrefs.loadUserInfo().meshName);
        assertFalse(JSON.parseObject(StartFixture.read(cloud)).containsKey("signedIn"));
    }

    private static JSONObject account(File cloud) {
        return JSON.parseObject(StartFixture.read(cloud)).getJSONObject("accounts").getJSONObject("amy@example.com");
    }
}
