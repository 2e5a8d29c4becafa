/*
 * Drives the music effect page against MP3-named files of seeded random bytes in a temporary music
 * folder. It covers listing, playing, pausing, picking, next and previous, seeking, the repeat and
 * random modes, the microphone, covering and leaving the page, and finally a media store without
 * artists. Each check on the light reads only the log written since the previous newLog call. The
 * bare newLog calls before a wait therefore mark where each window of observed commands begins.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class})
public class NewMusicFragmentTest {

    // Every colour command to light 1 starts this way, but the bytes after it change with the
    // sound, so only this prefix is matched.
    private static final String COLOUR = "[mesh] command opcode=0xE2 address=0x0001 params=09 ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePhonesSongsPlayAndColourTheLight() throws IOException {
        // 16 bytes a millisecond: Night Train 62.5 s, Morning 56.25 s, Blue Hours 75 s; the small file is no song
        song("Lou Park - Night Train.mp3", 1000000);
        song("Morning.mp3", 900000);
        song("Nina Ray - Blue Hours.mp3", 1200000);
        song("ring.mp3", 5000);
        Phone phone = EffectsFixture.signIn(folder.getRoot());
        EffectsFixture.openMore(phone, "llayout_click_area#1", 3);
        String screen = phone.run("tap img_list");
        // The expected rows split each file name at " - " into singer and title. Morning has no
        // separator, so it shows the media store's <unknown> singer.
        assertTrue(screen, screen.contains("music_item_name#1 AppCompatTextView \"Night Train\"\nmusic_item_singer#1 AppCompatTextView \"Lou Park\"\n"
                + "music_item#2 LinearLayout\nmusic_item_name#2 AppCompatTextView \"Morning\"\nmusic_item_singer#2 AppCompatTextView \"<unknown>\"\n"
                + "music_item#3 LinearLayout\nmusic_item_name#3 AppCompatTextView \"Blue Hours\"\nmusic_item_singer#3 AppCompatTextView \"Nina Ray\"\n"));
        // Only three rows: the 5000-byte file must not appear.
        assertFalse(screen, screen.contains("music_item#4"));
        // The first listed song has started by now, so the log since sign-in names its file.
        assertTrue(EffectsFixture.newLog().contains("sound: Lou Park - Night Train.mp3"));

        // playing: the light follows the music; paused: it doesn't
        phone.run("wait 1000");
        assertTrue(EffectsFixture.newLog().contains(COLOUR));
        phone.run("tap img_pause");
        phone.run("wait 1000");
        assertFalse(EffectsFixture.newLog().contains(COLOUR));
        phone.run("tap img_pause");
        phone.run("wait 1000");
        assertTrue(EffectsFixture.newLog().contains(COLOUR));

        screen = phone.run("tap music_item#3");
        assertTrue(screen, screen.contains("tv_music_name AppCompatTextView \"Blue Hours\""));
        phone.run("tap img_list");
        // Blue Hours is the last row, so next wraps round to the first song.
        screen = phone.run("tap img_next");
        assertTrue(screen, screen.contains("tv_music_name AppCompatTextView \"Night Train\""));
        // Previous from the first song wraps back to the last.
        screen = phone.run("tap img_last");
        assertTrue(screen, screen.contains("tv_music_name AppCompatTextView \"Blue Hours\""));
        // Previous again goes from Blue Hours to Morning. Its length is 900000 / 16 = 56250 ms,
        // the bar maximum checked below.
        phone.run("tap img_last");
        // Touching the middle of the bar seeks to about 28125 ms. After 1.2 s more of play, the
        // progress should lie in the 27000 to 31000 window.
        phone.run("touch sb_music 0.5 0.5");
        phone.run("wait 1200");
        SeekBar bar = (SeekBar) phone.find("sb_music");
        assertEquals(56250, bar.getMax());
        assertTrue(bar.getProgress() + "", bar.getProgress() > 27000 && bar.getProgress() < 31000);

        // one song again: Morning plays on after its end
        phone.run("tap img_music_mode");
        EffectsFixture.newLog();
        // Thirty seconds of main-looper time carries Morning from about 29 s past its 56.25 s end,
        // so the log should show it starting over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(EffectsFixture.newLog().contains("sound: Morning.mp3"));

        // random: each "next" plays another song, also after every song has had its turn
        phone.run("tap img_music_mode");
        // Four taps are one more than the three songs, so the last one comes after every song
        // could have had its turn.
        for (int i = 0; i < 4; i++) {
            phone.run("tap img_next");
            assertTrue(i + "", EffectsFixture.newLog().contains("sound: "));
        }

        // the microphone: the light follows the sound level
        phone.run("tap iv_record");
        // Drains the log so the check after the wait sees only commands driven by the microphone.
        EffectsFixture.newLog();
        phone.run("wait 1000");
        assertTrue(EffectsFixture.newLog().contains(COLOUR));
        // and again after another screen has covered the page
        EffectsFixture.cover(phone);
        phone.run("back");
        EffectsFixture.newLog();
        phone.run("wait 1000");
        assertTrue(EffectsFixture.newLog().contains(COLOUR));

        // leaving the page: the light is left alone
        phone.run("back");
        phone.run("wait 300");
        // Discards whatever was sent while leaving, so only the following second counts.
        EffectsFixture.newLog();
        phone.run("wait 1000");
        assertFalse(EffectsFixture.newLog().contains(COLOUR));

        // songs whose artist the media store leaves out are listed too
        Robolectric.setupContentProvider(NoArtists.class, MediaStore.AUTHORITY);
        phone.run("tap breath_img#3");
        phone.run("wait 300");
        screen = phone.run("tap img_list");
        assertTrue(screen, screen.contains("music_item_name#1 AppCompatTextView \"Night Train\"\nmusic_item_singer#1 AppCompatTextView \"Lou Park\"\n"));
    }

    /** The phone's media store with the artist column empty (null). */
    public static class NoArtists extends PhoneHardware.MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Copies every row as strings into a cursor with the same columns, then blanks the
            // artist cell. Callers see a null artist, and every other field stays as the parent
            // provider returned it.
            MatrixCursor rows = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                row[c.getColumnIndex(MediaStore.Audio.Media.ARTIST)] = null;
                rows.addRow(row);
            }
            return rows;
        }
    }

    private void song(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with the size makes each file's bytes the same on every run. Only the length
        // matters to the durations expected above.
        new Random(size).nextBytes(bytes);
        Files.write(new File(folder.getRoot(), name).toPath(), bytes);
    }
}
