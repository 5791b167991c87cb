/*
 * Runs the editor under Robolectric against real media made with ffmpeg: opening it through the
 * launcher's picker, fitting and driving the preview, pacing the interstitial, handling back, and
 * rewinding on pause and resume. Phone stands in for the picker, the video view's preparation and
 * the main looper, so each test moves time on explicitly with Phone.idle.
 */
package com.telbetor.replaceaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telbetor.replaceaudio.audio_changer.AudioChangeActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static File video, song;

    @BeforeClass
    public static void makeMedia() throws Exception {
        File dir = Files.createTempDirectory("editor").toFile();
        // Five seconds at 320x180, so the end label reads 00:05 and the fitted view keeps a 16:9
        // ratio.
        video = Phone.clip(dir, "320x180", 5);
        song = Phone.song(dir, "song.mp3", 5);
    }

    static String text(AudioChangeActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** The phone's media store, with the clip as its one row. */
    public static class MediaStoreRows extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI and selection and always answers with the clip's path in the _data
         * column, so PathUtil's content query for any picked id resolves to the clip.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_data"});
            rows.addRow(new Object[]{video.getPath()});
            return rows;
        }

        /**
         * The MIME type that SplashActivity forwards to the editor as its "type" extra.
         */
        public String getType(Uri uri) {
            return "video/mp4";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void startAsksForAVideoAndOpensTheEditorOnIt() throws Exception {
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        SplashActivity splash = Phone.launch();
        Intent request = Phone.pick(splash, Uri.parse("content://media/external/video/media/7"));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        AudioChangeActivity editor = Phone.follow(splash, AudioChangeActivity.class);
        VideoView view = editor.findViewById(R.id.vedioplay);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals("video/mp4", editor.getIntent().getStringExtra("type"));
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void previewFitsShowsTheLengthFollowsSeeksAndToggles() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        VideoView view = editor.findViewById(R.id.vedioplay);
        ViewGroup.LayoutParams fitted = view.getLayoutParams();
        // 320/180 is about 1.78; the laid-out width over height must match it within 0.05.
        assertEquals(320f / 180f, (float) fitted.width / fitted.height, 0.05f);
        assertEquals("00:05", text(editor, R.id.end));

        SeekBar seekBar = editor.findViewById(R.id.seekbar);
        // A user seek to 3000 ms moves the video at once; the seek bar and the start label catch
        // up only once the looper has run for 300 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        assertEquals(3000, view.getCurrentPosition());
        Phone.idle(300);
        assertEquals(3000, seekBar.getProgress());
        assertEquals("00:03", text(editor, R.id.start));

        // The editor starts playback once prepared, so the button first offers Pause.
        assertEquals("Pause", text(editor, R.id.play_text));
        editor.findViewById(R.id.ivPlay).performClick();
        assertEquals(false, view.isPlaying());
        assertEquals("Play", text(editor, R.id.play_text));
        editor.findViewById(R.id.ivPlay).performClick();
        assertEquals(true, view.isPlaying());
        assertEquals("Pause", text(editor, R.id.play_text));

        // Back in the app, the video view lets its player go and prepares a new one.
        editor.findViewById(R.id.nillmusic).performClick();
        ReflectionHelpers.<MediaPlayer>getField(editor, "orgMediaPlayer").release();
        MediaPlayer again = new MediaPlayer();
        again.setDataSource(video.getPath());
        again.prepare();
        again.setVolume(1f, 1f);
        shadowOf(view).getOnPreparedListener().onPrepared(again);
        Phone.idle(300);
        // The mute mode tapped earlier is applied to the new player too: its volume, set to 1
        // beforehand, ends at 0.
        assertEquals(0f, shadowOf(again).getLeftVolume(), 0f);
    }

    @Test
    public void playShowsTheInterstitialFirstThenOnlyAfterTheTimerAndHidesBannersOffline() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        // adCount is static and outlives earlier tests, so it is reset before counting.
        SplashActivity.adCount = 0;
        View play = editor.findViewById(R.id.ivPlay);
        play.performClick();
        Phone.idle(0);
        assertEquals(1, SplashActivity.adCount);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.adView).getVisibility());
        // Within the first minute, a second tap shows no ad.
        play.performClick();
        Phone.idle(0);
        assertEquals(1, SplashActivity.adCount);
        // Lets the 60-second timer finish, so the next tap may show the ad again.
        Phone.idle(60000);
        play.performClick();
        Phone.idle(0);
        assertEquals(2, SplashActivity.adCount);

        Phone.idle(60000);
        ConnectivityManager network = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the third tap shows no ad and both banners are hidden, even
        // though the timer is done.
        shadowOf(network).setActiveNetworkInfo(null);
        play.performClick();
        Phone.idle(0);
        assertEquals(2, SplashActivity.adCount);
        assertEquals(View.GONE, editor.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.adView2).getVisibility());
    }

    @Test
    public void backClosesTheDialogIsRefusedWhileSavingAndOtherwiseLeaves() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        View dialog = editor.findViewById(R.id.setting_dialouge);
        editor.findViewById(R.id.nillmusic).performClick();
        editor.findViewById(R.id.ivDone).performClick();
        editor.findViewById(R.id.ok).performClick();
        // The first back only closes the open quality dialog; the second, with a render under way,
        // is refused with a toast.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        editor.onBackPressed();
        assertEquals("Please Wait Your Video is Creating", ShadowToast.getTextOfLatestToast());
        assertEquals(false, editor.isFinishing());

        // A fresh editor with nothing open and nothing saving leaves on the first back.
        AudioChangeActivity other = Phone.openEditor(video);
        other.onBackPressed();
        assertEquals(true, other.isFinishing());
    }

    @Test
    public void pauseStopsBothPlayersAndResumeRewindsThemUntilASaveStarts() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        Phone.pickSong(editor, Uri.fromFile(song));
        VideoView view = editor.findViewById(R.id.vedioplay);
        // The song's player, read from the editor by reflection once pickSong has let the fitting
        // finish.
        MediaPlayer music = ReflectionHelpers.getField(editor, "newMediaPlayer");
        SeekBar seekBar = editor.findViewById(R.id.seekbar);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Runs the same pause and resume twice: before a save, resuming rewinds both players to 0;
        // once OK has started a save, they stay at 2000.
        for (boolean saving : new boolean[]{false, true}) {
            if (saving) {
                editor.findViewById(R.id.ivDone).performClick();
                editor.findViewById(R.id.ok).performClick();
            }
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
            Phone.idle(0);
            phone.callActivityOnPause(editor);
            assertEquals(false, view.isPlaying());
            assertEquals(false, music.isPlaying());
            phone.callActivityOnResume(editor);
            Phone.idle(0);
            assertEquals(saving ? 2000 : 0, view.getCurrentPosition());
            assertEquals(saving ? 2000 : 0, music.getCurrentPosition());
        }
    }
}
