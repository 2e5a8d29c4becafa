/*
 * Checks that choosing a language restarts the app at the home screen in that language, first
 * Chinese and then Dutch, and that the settings menu and deeper pages follow the choice. It also
 * checks that the choice survives the next start. The last part resets the application's
 * configuration locale to English and runs Application.onCreate again. After that reset, a Dutch
 * string can only come from the app reapplying its stored choice.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;

import com.braralor.smartmesh.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class SetLanguageFragmentTest {

    @Test
    public void restartsInTheChosenLanguageAndKeepsIt() {
        Phone phone = SettingsFixture.signIn().phone;
        phone.run("tap enter_setting");
        phone.run("tap set_language");
        // Tapping a language restarts at MainActivity instead of returning to the language page.
        String home = phone.run("tap chose_chinese");
        assertTrue(home, home.startsWith("== com.braralor.smartmesh.ui.activity.MainActivity") && home.contains("\"我的家\""));
        String settings = phone.run("tap enter_setting");
        assertTrue(settings, settings.contains("\"设置\"") && settings.contains("rl_voice_mode"));
        phone.run("tap set_language");
        home = phone.run("tap chose_nl");
        assertTrue(home, home.contains("\"Mijn huis\"") && home.contains("\"Alle apparaten\""));
        // Pages beyond the home screen and the settings menu speak Dutch too.
        phone.run("tap enter_setting");
        String about = phone.run("tap rl_more_setting_info");
        assertTrue(about, about.contains("\"Controleren op updates\"") && about.contains("\"Telefoon\""));

        // The next start: the process begins in the phone's own language, and the app applies the
        // one chosen.
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = app.getResources().getConfiguration();
        // Sets the configuration's locale field and applies it with updateConfiguration to give
        // the process an English starting locale.
        config.locale = Locale.ENGLISH;
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        // onCreate is called again directly instead of starting a new process.
        app.onCreate();
        assertEquals("Instellingen", app.getString(com.braralor.smartmesh.R.string.ui_settings));
    }
}
