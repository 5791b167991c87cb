/*
 * Renders for real through the editor and Create_video_audio_Service, then checks the result with
 * ffprobe: which streams each mode keeps, that quality changes the file size, how Done and the
 * quality dialog behave, what follows success in front or behind, and how a failed render ends.
 * The service is started by hand with the intent the editor sent, and the tests wait on its static
 * flags before letting the editor's polling run.
 */
package com.telbetor.replaceaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.telbetor.replaceaudio.audio_changer.AudioChangeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    static File dir, video, song;

    @BeforeClass
    public static void makeMedia() throws Exception {
        dir = Files.createTempDirectory("save").toFile();
        // Three seconds at 160x120, with a song of the same length.
        video = Phone.clip(dir, "160x120", 3);
        song = Phone.song(dir, "song.mp3", 3);
    }

    /** Chooses the mode, opens the quality dialog, taps the quality and OK, and runs the started service. */
    static String save(AudioChangeActivity editor, int mode, int quality) throws Exception {
        // Made first: Robolectric's create() runs the main looper on, and a phone starts the
        // service before the editor's first poll.
        ServiceController<Create_video_audio_Service> service = Robolectric.buildService(Create_video_audio_Service.class).create();
        editor.findViewById(mode).performClick();
        editor.findViewById(R.id.ivDone).performClick();
        editor.findViewById(quality).performClick();
        editor.findViewById(R.id.ok).performClick();
        // Robolectric only records startService, so the recorded intent is handed to the service's
        // onStartCommand here, with flags 0 and start id 1.
        Intent started = shadowOf(editor).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
        // The render runs on the service's own thread, so this polls the static flags for up to
        // half a minute rather than idling the looper.
        Phone.await(() -> Create_video_audio_Service.video_created || Create_video_audio_Service.video_fail);
        // Then lets the editor's polling see the flag and act on it.
        Phone.idle(50);
        return started.getStringExtra("outputMyvideoAudio");
    }

    /**
     * ffprobe prints one codec_type per line, so a file with sound reads "video audio".
     */
    static String streams(String path) throws Exception {
        return Phone.probe(path, "stream=codec_type").replace("\n", " ");
    }

    @Test
    public void theThreeModesRenderWithOrWithoutSound() throws Exception {
        int[] modes = {R.id.nillmusic, R.id.newmusic, R.id.mixxmusic};
        // Muting keeps only the picture; replacing and mixing both add a sound stream.
        String[] expected = {"video", "video audio", "video audio"};
        for (int i = 0; i < modes.length; i++) {
            AudioChangeActivity editor = Phone.openEditor(video);
            Phone.pickSong(editor, Uri.fromFile(song));
            assertEquals(expected[i], streams(save(editor, modes[i], R.id.set3)));
        }
    }

    @Test
    public void aHigherQualityGivesALargerFile() throws Exception {
        long low = new File(save(Phone.openEditor(video), R.id.nillmusic, R.id.set1)).length();
        long high = new File(save(Phone.openEditor(video), R.id.nillmusic, R.id.set3)).length();
        // Both renders are mute, so the sizes differ only by the video quality chosen, and the
        // high one must be more than twice the low one.
        assertTrue(low + " < " + high, low * 2 < high);
    }

    @Test
    public void doneAsksForAModeThenPausesAndOffersTheQualities() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        View dialog = editor.findViewById(R.id.setting_dialouge);
        editor.findViewById(R.id.ivDone).performClick();
        // Done with no mode chosen only toasts and leaves the quality dialog hidden.
        assertEquals("please Select change type..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.getVisibility());

        editor.findViewById(R.id.nillmusic).performClick();
        editor.findViewById(R.id.ivDone).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // Opening the dialog pauses the preview.
        assertEquals(false, ((VideoView) editor.findViewById(R.id.vedioplay)).isPlaying());
        editor.findViewById(R.id.set2).performClick();
        // The chosen quality's label takes the seleeee color.
        assertEquals(editor.getColor(R.color.seleeee), ((TextView) editor.findViewById(R.id.four1tv)).getCurrentTextColor());
        editor.findViewById(R.id.ok).performClick();
        // set2 reaches the service as selectedtype 2, which picks CRF 30 and 128k audio.
        assertEquals(2, shadowOf(editor).getNextStartedService().getIntExtra("selectedtype", 0));
    }

    @Test
    public void inFrontTheResultIsScannedAndPlayed() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        String output = save(editor, R.id.nillmusic, R.id.set3);
        // After success, the loading label shows the 100 that the service sets on exit.
        assertEquals("100 %", ((TextView) editor.findViewById(R.id.textview_loading)).getText().toString());
        // The output is handed to the media scanner and then opened in PlayVideo.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output));
        PlayVideo player = Phone.follow(editor, PlayVideo.class);
        VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(output, shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
    }

    @Test
    public void behindANotificationTellsOfTheResult() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo();
        behind.pid = Process.myPid();
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Reports this process as cached, so the editor treats the app as being in the background
        // when the render ends.
        shadowOf((ActivityManager) editor.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
        String output = save(editor, R.id.nillmusic, R.id.set3);
        NotificationManager manager = (NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Video Created", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_videos, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayVideo.class.getName(), tap.getComponent().getClassName());
        assertEquals(output, tap.getStringExtra("path"));
        // Behind, nothing is started directly, and the editor closes itself.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedRenderStopsThePollingAndSaysSo() throws Exception {
        // The copy is prepared for the preview while it is still a video and only then
        // overwritten, so ffmpeg fails on it and exits non-zero.
        File spoilt = Files.copy(video.toPath(), new File(dir, "spoilt.mp4").toPath()).toFile();
        AudioChangeActivity editor = Phone.openEditor(spoilt);
        Files.write(spoilt.toPath(), "no longer a video".getBytes());
        save(editor, R.id.nillmusic, R.id.set3);
        assertTrue(Create_video_audio_Service.video_fail);
        // A second of polling is enough for the editor to see video_fail, hide the loading layout
        // and show the toast.
        Phone.idle(1000);
        assertEquals(View.GONE, editor.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(false, editor.isFinishing());
        // Back closes the quality dialog that stays open for another try, then leaves.
        editor.onBackPressed();
        editor.onBackPressed();
        assertEquals(true, editor.isFinishing());
    }
}
