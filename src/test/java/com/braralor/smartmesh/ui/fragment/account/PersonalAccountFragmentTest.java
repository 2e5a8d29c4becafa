package com.braralor.smartmesh.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.fragment.setting.SettingsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppPrefs;

/**
 * Drives the account page reached from settings: nickname change, password reset by an emailed
 * code, avatar from the gallery and from the camera, and log out. A second test covers a picked
 * file that is no picture and a page left during the upload. SettingsFixture.signIn supplies a
 * signed-in phone and the cloud file. The helpers build solid-colour PNGs and read the account
 * record back from that file, so one pixel shows which picture was stored and shown. The first
 * test's steps depend on each other: the reset ends on LoginActivity, and the test signs in again
 * before the avatar steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Gallery.class})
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
        // The new nickname also appears in the local user info, read here through its
        // factoryPassword field.
        assertEquals("Amy Lee", AppPrefs.loadUserInfo().factoryPassword);

        String reset = phone.run("tap user_info_change_password");
        assertTrue(reset, reset.contains("ResetEmailPasswordActivity") && reset.contains("amy@example.com"));
        // The code is taken from what the tap prints, so standard output is captured around the
        // tap and restored in finally, even if the tap throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            phone.run("tap get_code");
        } finally {
            System.setOut(stdout);
        }
        // The code is the six digits printed after the account's email address.
        Matcher code = Pattern.compile("validation code for amy@example.com: (\\d{6})").matcher(printed.toString());
        assertTrue(printed.toString(), code.find());
        phone.run("type phone_auth_code " + code.group(1));
        phone.run("type user_set_password newpass9");
        phone.run("tap btn_confirm_password");
        // The wait lets the app finish the reset and return to LoginActivity.
        phone.run("wait 1500");
        assertEquals("LoginActivity", phone.top().getClass().getSimpleName());
        StartFixture.signIn(phone, 1, "amy@example.com", "newpass9");
        phone.run("wait 2000");
        assertEquals("MainActivity", phone.top().getClass().getSimpleName());

        phone.run("tap enter_setting");
        phone.run("tap account_info");
        // The gallery and the camera are other apps: the phone answers with the picture a person picked or took.
        phone.run("tap user_info_img");
        assertTrue(phone.run("tap chose_user_img_from_photos").contains("act=android.intent.action.GET_CONTENT typ=image/*"));
        // "answer" hands the file back as the result the other app would return.
        phone.run("answer " + picture(Color.MAGENTA));
        assertTrue(phone.run("wait 1500").contains("toast: Avatar saved"));
        assertEquals(Color.MAGENTA, shown(phone));
        // headPic holds a path to a decodable image; its first pixel being magenta shows this
        // picture was the one stored.
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(account(cloud).getString("headPic")).getPixel(0, 0));
        phone.run("tap user_info_img");
        assertTrue(phone.run("tap chose_user_img_from_camera").contains("act=android.media.action.IMAGE_CAPTURE"));
        phone.run("answer " + picture(Color.GREEN));
        assertTrue(phone.run("wait 1500").contains("toast: Avatar saved"));
        assertEquals(Color.GREEN, shown(phone));
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(account(cloud).getString("headPic")).getPixel(0, 0));

        // Logging out must clear the mesh name in local user info and remove signedIn from the
        // cloud.
        phone.run("tap exit_login");
        phone.run("wait 1000");
        assertEquals("LoginActivity", phone.top().getClass().getSimpleName());
        assertEquals("", AppPrefs.loadUserInfo().meshName);
        assertFalse(JSON.parseObject(StartFixture.read(cloud)).containsKey("signedIn"));
    }

    @Test
    public void pickedFileThatIsNoPictureAndPageLeftDuringTheUpload() throws Exception {
        SettingsFixture f = SettingsFixture.signIn();
        Phone phone = f.phone;
        phone.run("tap enter_setting");
        phone.run("tap account_info");
        phone.run("tap user_info_img");
        phone.run("tap chose_user_img_from_photos");
        // A ".png" name with plain text inside, so the file passes only if its content is checked.
        File notes = File.createTempFile("notes", ".png");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("milk, eggs".getBytes());
        }
        String page = phone.run("answer " + notes);
        // No dialog opens and headPic stays empty, so nothing was uploaded.
        assertFalse(page, page.contains("-- dialog"));
        assertEquals("", account(f.cloud).getString("headPic"));

        // A picture, then back (the waiting dialog) and back (the page) before the upload is done.
        phone.run("tap user_info_img");
        phone.run("tap chose_user_img_from_photos");
        phone.run("answer " + picture(Color.BLUE));
        phone.run("back");
        phone.run("back");
        // The upload still finishes after the page is left, and SecondActivity is on top.
        assertTrue(phone.run("wait 1500").startsWith("== com.braralor.smartmesh.ui.activity.SecondActivity"));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(account(f.cloud).getString("headPic")).getPixel(0, 0));
    }

    // Writes a 320×240 PNG filled with one colour to a temp file. PNG is lossless, so any pixel,
    // such as (0, 0), decodes back to exactly that colour.
    private static File picture(int color) throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The colour of the avatar the page shows. */
    private static int shown(Phone phone) {
        // The cast holds only while the avatar ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) phone.find("iv_user_info_icon")).getDrawable()).getBitmap().getPixel(0, 0);
    }

    // Reads the cloud file again on each call, so it sees whatever the app has written since the
    // last read.
    private static JSONObject account(File cloud) {
        return JSON.parseObject(StartFixture.read(cloud)).getJSONObject("accounts").getJSONObject("amy@example.com");
    }
}
