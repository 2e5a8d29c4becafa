/*
 * Exercises alarms and sunrise/sunset scheduling for one light, a group and the whole mesh through
 * the effects tab. Each change is checked three ways: the mesh commands logged, the record the
 * cloud keeps under a kv key in the file named by the cloud.file property, and what the screen
 * shows. The helpers open a page from the home screen, fill and save the alarm editor, and gather
 * each command's output. Each test starts from ControlFixture.home and builds the alarms it
 * checks.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.ControlFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.telink.bluetooth.light.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import unnamed.AppStateManager;
import unnamed.LightEvent;
import unnamed.StatusNotification;

/** Timers and sunrise/sunset of a light, a group and all lights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class TimersTest {

    /** Runs the commands and returns what the stand-ins logged and the phone printed. */
    private static String heard(Phone phone, String... commands) {
        // Joins each command's output in order, so one check can span a tap and the wait that lets
        // its sends finish.
        StringBuilder b = new StringBuilder();
        for (String command : commands) {
            b.append(StartFixture.heard(phone, command));
        }
        return b.toString();
    }

    /** From the home screen: long-presses the light or group, opens the effects tab and the item named so. */
    private static void openMore(Phone phone, String target, String item) {
        // A group is opened by tapping its icon and then the group control, and a light by a long
        // press on its row. For ll_group_info#2 the tap goes to iv_group_icon#2.
        phone.run(target.startsWith("ll_group") ? "tap " + target.replace("ll_group_info", "iv_group_icon") : "long " + target);
        if (target.startsWith("ll_group")) {
            phone.run("tap group_ctrl");
        }
        String screen = phone.run("tap tv_dev_ctrl_breath");
        // Finds the breath_text whose label equals item on the printed screen and taps the
        // breath_img with the same index. For example, a label "Alarm" at breath_text#4 becomes
        // "tap breath_img#4".
        phone.run("tap " + screen.replaceAll("(?s).*breath_text(#\\d+) \\w+ \"" + item + "\".*", "breath_img$1"));
        phone.run("wait 300");
    }

    /** In the editor: the time on the dial, the task (1-based row of the list) and a repeat choice; then Save. */
    private static String saveAlarm(Phone phone, int hour, int minute, int task, String repeat) {
        // The dial is set directly on the picker; the task and repeat choice are then picked
        // through their views.
        TimePicker dial = (TimePicker) phone.find("custom_alarm_dialog_time_picker");
        dial.setHour(hour);
        dial.setMinute(minute);
        phone.run("tap chose_alarm_task");
        phone.run("tap alarm_event_selected_status#" + task);
        phone.run("tap btn_confirm");
        phone.run("tap " + repeat);
        // Save and a one-second wait are heard together, so the commands sent after saving are
        // captured in the returned log.
        String log = heard(phone, "tap save_alarm", "wait 1000");
        // the editor's progress dialog outlives it on this phone
        if (phone.window() != phone.top().getWindow().getDecorView()) {
            // Closes that dialog so the next step starts on the page's own window.
            phone.run("back");
        }
        return log;
    }

    private static String kv(String key) {
        // Rereads the whole cloud file on every call, so the value reflects the latest save. For a
        // missing key, fastjson's getString gives null.
        JSONObject cloud = JSON.parseObject(StartFixture.read(new File(System.getProperty("cloud.file"))));
        return cloud.getJSONObject("kv").getString(key);
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** A light's alarms, added, listed, switched off and on, edited, deleted, at most four. */
    @Test
    public void aLightsAlarms() {
        Phone phone = ControlFixture.home();
        openMore(phone, "llayout_click_area#1", "Alarm");
        phone.run("tap add_new_device_alarm");
        // Task row 2 on workdays: in the params below, 3E is 62, the cloud's D, and 07 2D are 7
        // and 45, the time on the dial.
        String log = saveAlarm(phone, 7, 45, 2, "choose_work_day");
        assertTrue(log, log.contains("[mesh] command opcode=0xE4 address=0xFFFF"));
        assertTrue(log, log.contains("[mesh] command opcode=0xE5 address=0x0001 params=02 01 91 00 3E 07 2D 00 00\n"));
        assertTrue(kv("m1.dev1.alarm"), kv("m1.dev1.alarm").contains("{\"GI\":1,\"S\":true,\"D\":62,\"H\":7,\"I\":1,\"Mi\":45,\"M\":1}"));
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("alarm_time_data AppCompatTextView \"07:45 AM\"")
                && screen.contains("\"Mon Tue Wed Thu Fri ,  Turn on\"") && screen.contains("alarm_status SwitchCompat [x]"));

        // Switching off sends the index followed by zeros and sets S to false. Switching on
        // resends the full alarm and sets S to true.
        log = heard(phone, "tap alarm_status", "wait 500");
        assertTrue(log, log.contains("params=01 01 00 00 00 00 00 00\n") && kv("m1.dev1.alarm").contains("\"S\":false"));
        log = heard(phone, "tap alarm_status", "wait 500");
        assertTrue(log, log.contains("params=02 01 91 00 3E 07 2D 00 00\n") && kv("m1.dev1.alarm").contains("\"S\":true"));

        phone.run("tap edit_alarm");
        log = saveAlarm(phone, 7, 45, 3, "choose_everyday");
        // The index stays 01 while the task becomes row 3 and the days 7F, which is 127, every
        // day.
        assertTrue(log, log.contains("params=02 01 92 00 7F 07 2D 00 F1\n"));
        assertTrue(phone.run("screen").contains("\"Sun Mon Tue Wed Thu Fri Sat ,  Rainbow\""));

        // a one-time alarm for a time already past today goes to the same time tomorrow
        phone.run("tap add_new_device_alarm");
        Calendar now = Calendar.getInstance();
        // Saving the current hour and minute gives a time already reached today, so the one-time
        // alarm is scheduled for tomorrow.
        log = saveAlarm(phone, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 1, "choose_never_repeat");
        Calendar next = Calendar.getInstance();
        // The cloud's second alarm keeps today's time in U as epoch millis. Adding a day gives the
        // expected month, day, hour and minute, each as two hex digits; for example 3, 15, 9 and 5
        // format as 03 0F 09 05.
        next.setTimeInMillis(JSON.parseObject(kv("m1.dev1.alarm")).getJSONArray("data").getJSONObject(1).getLongValue("U"));
        next.add(Calendar.DATE, 1);
        String when = String.format("%02X %02X %02X %02X", next.get(Calendar.MONTH) + 1, next.get(Calendar.DAY_OF_MONTH),
                next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE));
        assertTrue(log, log.contains("params=02 02 80 " + when + " 00 00\n"));
        // listed as off (the cloud keeps today's time); switched on from the list, it goes out for tomorrow too
        log = heard(phone, "tap alarm_status#2", "wait 500");
        assertTrue(log, log.contains("params=02 02 80 " + when + " 00 00\n"));

        log = heard(phone, "tap delete_alarm#1");
        // Deleting alarm 1 sends its index alone and removes its I:1 record from the cloud.
        assertTrue(log, log.contains("params=01 01\n") && !kv("m1.dev1.alarm").contains("\"I\":1,"));
        // One alarm is left after the delete, and three more make four, the limit, so the next add
        // is refused with max_alarm_reminder.
        for (int i = 0; i < 3; i++) {
            phone.run("tap add_new_device_alarm");
            saveAlarm(phone, 9, i, 2, "choose_everyday");
        }
        assertTrue(phone.run("tap add_new_device_alarm").contains("toast: " + text(R.string.max_alarm_reminder)));
    }

    /** Alarms of a group and of all lights, each sent to its own address from the list of all. */
    @Test
    public void groupAndMeshAlarms() {
        Phone phone = ControlFixture.home();
        openMore(phone, "ll_group_info#2", "Alarm");
        phone.run("tap add_new_device_alarm");
        String log = saveAlarm(phone, 21, 30, 1, "choose_everyday");
        // Row 2 of the group list sends its alarm to 0x8011, which is 32785, the GI stored in
        // m1.alarm, with index 05. The bytes 15 1E are 21 and 30, and 7F means every day.
        assertTrue(log, log.contains("[mesh] command opcode=0xE5 address=0x8011 params=02 05 90 00 7F 15 1E 00 00\n"));
        assertTrue(kv("m1.alarm"), kv("m1.alarm").contains("{\"GI\":32785,\"S\":true,\"D\":127,\"H\":21,\"I\":5,\"Mi\":30,\"M\":0}"));
        phone.run("back");
        phone.run("back");

        openMore(phone, "ll_group_info#1", "Alarm");
        phone.run("tap add_new_device_alarm");
        log = saveAlarm(phone, 6, 0, 2, "choose_work_day");
        // Row 1 is all lights: its alarm goes to 0xFFFF with the next index, 06, and 06 00 is the
        // 6:00 on the dial.
        assertTrue(log, log.contains("address=0xFFFF params=02 06 91 00 3E 06 00 00 00\n"));
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("group_name#1 AppCompatTextView \"All devices\"") && screen.contains("group_name#2 AppCompatTextView \"Living\""));

        // Row 2 of this list is the group's alarm, index 05, and it is still sent to the group's
        // own address 0x8011 from the list of all.
        log = heard(phone, "tap alarm_status#2");
        assertTrue(log, log.contains("address=0x8011 params=01 05 00 00 00 00 00 00\n") && kv("m1.alarm").contains("\"I\":5,\"Mi\":30,\"M\":0}") && kv("m1.alarm").contains("\"S\":false"));
        log = heard(phone, "tap alarm_status#2");
        assertTrue(log, log.contains("address=0x8011 params=02 05 90 00 7F 15 1E 00 00\n"));
        log = heard(phone, "tap delete_alarm#2");
        // Deleting sends only the index, and the I:5 record leaves the cloud.
        assertTrue(log, log.contains("address=0x8011 params=01 05\n") && !kv("m1.alarm").contains("\"I\":5"));
    }

    /** Leaving the editor and the list before they are done; a deleted group's alarm in the list of all. */
    @Test
    public void groupAlarmsLeftEarlyAndOfADeletedGroup() {
        Phone phone = ControlFixture.home();
        openMore(phone, "ll_group_info#2", "Alarm");
        phone.run("tap add_new_device_alarm");
        ((TimePicker) phone.find("custom_alarm_dialog_time_picker")).setHour(21);
        phone.run("tap chose_alarm_task");
        phone.run("tap alarm_event_selected_status#1");
        phone.run("tap btn_confirm");
        phone.run("tap choose_everyday");
        // back before the editor closes itself after saving
        phone.run("tap save_alarm");
        phone.run("back");
        phone.run("wait 600");
        // The alarm was saved even so and is listed as switched on.
        assertTrue(phone.run("screen").contains("alarm_status SwitchCompat [x]"));
        // back before the cloud answers a switch
        phone.find("alarm_status").performClick();
        // The click and the back press run with no wait between them, so the page is left before
        // the cloud answers. The check below shows that the switch-off still reaches it.
        phone.top().onBackPressed();
        phone.run("wait 300");
        assertTrue(kv("m1.alarm").contains("\"S\":false"));

        phone.run("back");
        // The group is deleted while its alarm stays in the list of all, which then shows that row
        // with an empty group name.
        phone.run("tap group_delete");
        openMore(phone, "ll_group_info#1", "Alarm");
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("group_name AppCompatTextView \"\""));
    }

    /** A light's sunrise and sunset: edited, shown, switched off and on; kept in the cloud and the database. */
    @Test
    public void sunriseAndSunsetOfALight() {
        Phone phone = ControlFixture.home();
        openMore(phone, "llayout_click_area#1", "Sunrise and sunset");
        // The switch is refused while no time has been set.
        assertTrue(phone.run("tap day_switch").contains("toast: " + text(R.string.please_input_reasonable)));
        phone.run("tap view_day");
        // saved with nothing set: refused, and no progress dialog is left open
        assertTrue(phone.run("tap save_day_night_save").contains("toast: " + text(R.string.please_input_reasonable)));
        // The top window is still the page's own decor view, so no dialog has been left above it.
        assertEquals(phone.top().getWindow().getDecorView(), phone.window());
        phone.run("tap view_set_start_time");
        TimePicker dial = (TimePicker) phone.find("day_night_start_time");
        dial.setHour(6);
        dial.setMinute(15);
        phone.run("tap save_day_night_change");
        phone.run("tap view_set_dur_time");
        // A touch 85% of the way down the duration picker picks the value the field then shows as
        // 2 min.
        phone.run("touch day_night_dur_time 0.5 0.85");
        phone.run("wait 300");
        phone.run("tap save_day_night_change");
        assertEquals("2 min", ((TextView) phone.find("dur_time")).getText().toString());
        String log = heard(phone, "tap save_day_night_save");
        // 06 0F is 6:15, 7F repeats every day, and the last byte 02 is the 2-minute duration.
        assertTrue(log, log.contains("[mesh] command opcode=0xE5 address=0x0001 params=02 0F 92 00 7F 06 0F 00 0F 02\n"));
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("day_start_time AppCompatTextView \"06:15 AM\"") && screen.contains("day_dur_time AppCompatTextView \"2\""));
        // The record's data field holds a JSON string, so it is parsed a second time.
        JSONObject saved = JSON.parseObject(JSON.parseObject(kv("m1.dev1.sunrise")).getString("data"));
        assertEquals(6, saved.getIntValue("dayStartHours"));
        assertEquals(2, saved.getIntValue("dayDurTime"));
        assertTrue(saved.getBooleanValue("DayisOpen"));
        // The same settings are kept locally in device_table, under the light's id 1.
        Cursor c = AppStateManager.getInstance().getDatabase().rawQuery("select day_night from device_table where id = ?", new String[]{"1"});
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), c.getString(0).contains("\"dayStartHours\":6") && c.getString(0).contains("\"dayStartMinute\":15"));
        c.close();

        // back on the page after the editor: the switch saves and sends
        log = heard(phone, "tap day_switch");
        // Switching off sends the command with no params at all.
        assertTrue(log, log.contains("[mesh] command opcode=0xE5 address=0x0001 params=\n"));
        // The kv value is JSON inside a JSON string, hence the escaped quotes in the expected
        // text.
        assertTrue(kv("m1.dev1.sunrise").contains("\\\"DayisOpen\\\":false"));
        log = heard(phone, "tap day_switch");
        assertTrue(log, log.contains("params=02 0F 92 00 7F 06 0F 00 0F 02\n"));
        assertTrue(kv("m1.dev1.sunrise").contains("\\\"DayisOpen\\\":true"));
    }

    /** With no network, or the light gone offline, a change is refused with the app's message. */
    @Test
    public void noNetworkOrOfflineLightRefused() {
        Phone phone = ControlFixture.home();
        openMore(phone, "llayout_click_area#1", "Alarm");
        phone.run("tap add_new_device_alarm");
        saveAlarm(phone, 7, 0, 2, "choose_everyday");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, each change below must be refused. The earlier info is kept so
        // it can be put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        String noNetwork = "toast: " + text(R.string.ty_network_error);
        assertTrue(phone.run("tap add_new_device_alarm").contains(noNetwork));
        assertTrue(phone.run("tap edit_alarm").contains(noNetwork));
        String log = heard(phone, "tap alarm_status", "tap delete_alarm");
        // Neither the switch nor the delete may reach the mesh or the cloud: the log holds the
        // toast and no [mesh] or [cloud] line.
        assertTrue(log, log.contains(noNetwork) && !log.contains("[mesh]") && !log.contains("[cloud]"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // the mesh reports the light offline
        StatusNotification.StatusItem item = new StatusNotification.StatusItem();
        // Address 1 reported OFFLINE marks the first light as gone. It is sent the way the mesh
        // would send it, as the app's online-status event.
        item.meshAddress = 1;
        item.status = 0;
        item.connectionStatus = ConnectionStatus.OFFLINE;
        ((SmartMeshApplication) RuntimeEnvironment.getApplication()).dispatchEvent(
                new LightEvent("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", Collections.singletonList(item)));
        log = heard(phone, "tap alarm_status", "tap delete_alarm");
        assertTrue(log, log.contains("toast: " + text(R.string.alarm_online_reminder))
                && log.contains("toast: " + text(R.string.device_offline_not_set)) && !log.contains("[mesh]") && !log.contains("[cloud]"));
        // The editor still opens; the refusal comes only at Save.
        phone.run("tap edit_alarm");
        log = heard(phone, "tap save_alarm");
        assertTrue(log, log.contains("toast: " + text(R.string.alarm_online_reminder)) && !log.contains("[mesh]") && !log.contains("[cloud]"));
    }
}
