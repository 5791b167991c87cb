package com.telbetor.replaceaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telbetor.replaceaudio.audio_changer.AudioChangeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static File video;

    @BeforeClass
    public static void makeVideo() throws Exception {
        video = Phone.make(new File(Files.createTempDirectory("editor").toFile(), "clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=320x180:rate=10:duration=5",
                "-f", "lavfi", "-i", "sine=duration=5", "-c:v", "libx264", "-preset", "ultrafast");
    }

    static String text(AudioChangeActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void startAsksForAVideoAndOpensTheEditorOnIt() throws Exception {
        SplashActivity splash = Phone.launch();
        Intent request = Phone.pick(splash, Uri.fromFile(video));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        AudioChangeActivity editor = Phone.follow(splash, AudioChangeActivity.class);
        VideoView view = editor.findViewById(R.id.vedioplay);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void previewFitsShowsTheLengthFollowsSeeksAndToggles() throws Exception {
        AudioChangeActivity editor = Phone.openEditor(video);
        VideoView view = editor.findViewById(R.id.vedioplay);
        ViewGroup.LayoutParams fitted = view.getLayoutParams();
        assertEquals(320f / 180f, (float) fitted.width / fitted.height, 0.05f);
        assertEquals("00:05", text(editor, R.id.end));

        SeekBar seekBar = editor.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        assertEquals(3000, view.getCurrentPosition());
        Phone.idle(300);
        assertEquals(3000, seekBar.getProgress());
        assertEquals("00:03", text(editor, R.id.start));

        assertEquals("Pause", text(editor, R.id.play_text));
        editor.findViewById(R.id.ivPlay).performClick();
        assertEquals(false, view.isPlaying());
        assertEquals("Play", text(editor, R.id.play_text));
        editor.findViewById(R.id.ivPlay).performClick();
        assertEquals(true, view.isPlaying());
        assertEquals("Pause", text(editor, R.id.play_text));
    }
}
