/*
 * Robolectric tests for how AudioChangeActivity takes a picked song: the fitted copy's length
 * against the video, the checkboxes, the player volumes in each mode and the refusals, plus the
 * frame writing of CheapSoundFile. One clip made before all tests is shared, each test opens its
 * own editor on it, and the helpers reach private fields through ReflectionHelpers by their exact
 * names.
 */
package com.telbetor.replaceaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.telbetor.replaceaudio.audio_changer.AudioChangeActivity;
import com.telbetor.replaceaudio.audio_changer.soundfile.CheapSoundFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
    static File dir, video;

    @BeforeClass
    public static void makeVideo() throws Exception {
        dir = Files.createTempDirectory("song").toFile();
        // The 5 here is the length that the fitted songs are later checked against.
        video = Phone.clip(dir, "160x120", 5);
    }

    /** Picks the song and waits for the cut that the editor writes on a thread of its own. */
    static String fitted(AudioChangeActivity editor, File song) throws Exception {
        Phone.pickSong(editor, Uri.fromFile(song));
        // The path only ends in default4.mp3 once the editor has written its cut, so a path still
        // naming the picked song keeps the wait going.
        Phone.await(() -> ReflectionHelpers.<String>getField(editor, "selectedAudioPath").endsWith("default4.mp3"));
        return ReflectionHelpers.getField(editor, "selectedAudioPath");
    }

    static float volume(AudioChangeActivity editor, String player) {
        // Only the left volume is read, so the mode checks rest on that channel alone.
        return shadowOf(ReflectionHelpers.<MediaPlayer>getField(editor, player)).getLeftVolume();
    }

    @Test
    public void aShorterSongIsLoopedThenCutToTheVideo() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        String path = fitted(editor, Phone.song(dir, "short.mp3", 2));
        // Rounding the length to whole seconds lets anything from 4500 to 5499 ms pass, e.g. 5026
        // ms gives 5.026 and rounds to 5.
        assertEquals(5, Math.round(Phone.lengthMs(path) / 1000f));
        assertTrue(((CheckBox) editor.findViewById(R.id.new_one)).isChecked());
        assertTrue(((VideoView) editor.findViewById(R.id.vedioplay)).isPlaying());
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(editor, "newMediaPlayer").isPlaying());

        // The players replaced while fitting the song and when the video ends are let go.
        shadowOf((VideoView) editor.findViewById(R.id.vedioplay)).getOnCompletionListener().onCompletion(null);
        List<MediaPlayer> kept = Arrays.asList(ReflectionHelpers.getField(editor, "newMediaPlayer"), ReflectionHelpers.getField(editor, "orgMediaPlayer"));
        for (MediaPlayer player : Phone.players) {
            // Comparing the two booleans demands both ways: the two players the editor still holds
            // must not be released, and every other player recorded in Phone.players must be in
            // END.
            assertEquals(kept.contains(player), shadowOf(player).getState() != ShadowMediaPlayer.State.END);
        }
    }

    @Test
    public void aSongThatIsNotMp3IsPreviewedAsItIsWhenItCannotBeLoopedOrCut() throws Exception {
        // One song shorter and one longer than the video, so both the loop case and the cut case
        // are checked to leave an m4a path unchanged.
        for (int seconds : new int[]{2, 8}) {
            AudioChangeActivity editor = Phone.openEditor(video);
            File song = Phone.song(dir, "song" + seconds + ".m4a", seconds);
            Phone.pickSong(editor, Uri.fromFile(song));
            assertEquals(song.getPath(), ReflectionHelpers.getField(editor, "selectedAudioPath"));
            assertTrue(((CheckBox) editor.findViewById(R.id.new_one)).isChecked());
        }
    }

    @Test
    public void aLongerSongIsCutAndTheModesSetTheVolumes() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        String path = fitted(editor, Phone.song(dir, "long.mp3", 8));
        assertEquals(5, Math.round(Phone.lengthMs(path) / 1000f));

        editor.findViewById(R.id.mixxmusic).performClick();
        // The volumes are read only after idling, so anything the click posts has run first.
        Phone.idle(300);
        assertEquals(1f, volume(editor, "orgMediaPlayer"), 0f);
        assertEquals(1f, volume(editor, "newMediaPlayer"), 0f);
        editor.findViewById(R.id.newmusic).performClick();
        Phone.idle(300);
        assertEquals(0f, volume(editor, "orgMediaPlayer"), 0f);
        assertEquals(1f, volume(editor, "newMediaPlayer"), 0f);
        editor.findViewById(R.id.nillmusic).performClick();
        Phone.idle(300);
        assertEquals(0f, volume(editor, "newMediaPlayer"), 0f);
    }

    @Test
    public void aPickWithNoPathAndTheSongModesWithoutASongAreRefused() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        // A content Uri with no file behind it, which the pick turns down with a toast.
        Phone.pickSong(editor, Uri.parse("content://media/external/audio/media/7"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please select proper file"));

        for (int option : new int[]{R.id.newmusic, R.id.mixxmusic}) {
            editor.findViewById(option).performClick();
            assertEquals("please Select Song", ShadowToast.getTextOfLatestToast());
        }
        // Both refused modes leave audioMode empty, while the mute choice needs no song and is
        // accepted.
        assertEquals("", ReflectionHelpers.getField(editor, "audioMode"));
        editor.findViewById(R.id.nillmusic).performClick();
        assertTrue(((CheckBox) editor.findViewById(R.id.no_one)).isChecked());
        assertEquals("muteaudio", ReflectionHelpers.getField(editor, "audioMode"));
    }

    @Test
    public void theCutKeepsTheFramesPastTheTagsAndWritesAsManyAsAsked() throws Exception {
        // The title tag puts bytes ahead of the first frame, so the counts below show that writing
        // starts at real frames.
        File song = Phone.make(new File(dir, "tagged.mp3"), "-f", "lavfi", "-i", "sine=duration=3", "-metadata", "title=Tagged");
        int frames = Integer.parseInt(count(song));
        CheapSoundFile sound = CheapSoundFile.create(song.getPath(), fraction -> true);
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        File all = new File(dir, "all.mp3"), part = new File(dir, "part.mp3");
        // The last argument is a number of frames, not an end index: 0 and frames copies the whole
        // song, while 10 and 50 must give exactly 50 packets.
        sound.WriteFile(all, 0, frames);
        sound.WriteFile(part, 10, 50);
        assertEquals(frames + "", count(all));
        assertEquals("50", count(part));
    }

    static String count(File file) throws Exception {
        // The count comes back as text, which is why it is parsed above and compared as strings.
        return Phone.probe(file.getPath(), "stream=nb_read_packets", "-count_packets");
    }
}
