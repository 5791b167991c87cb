package com.telbetor.replaceaudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.VideoView;

import com.telbetor.replaceaudio.audio_changer.AudioChangeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The phone's share of a run that Robolectric leaves to its caller: it makes media with
 * ffmpeg, knows their real lengths and sizes (read with ffprobe), answers pickers and
 * prepares the video view, and runs the main looper and background tasks.
 */
public class Phone {
    /** Runs ffmpeg with these arguments to write a media file. */
    public static File make(File file, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    /** A test-pattern video of this size and length, with a tone as its sound. */
    public static File clip(File dir, String size, int seconds) throws IOException, InterruptedException {
        return make(new File(dir, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast");
    }

    /** A song of one tone, in the format that its name's extension gives. */
    public static File song(File dir, String name, int seconds) throws IOException, InterruptedException {
        return make(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds);
    }

    /** What ffprobe, with these further options, says of these entries, e.g. "format=duration". */
    public static String probe(String path, String entries, String... options) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0"));
        command.addAll(Arrays.asList(options));
        command.add(path);
        return run(command.toArray(new String[0])).trim();
    }

    public static int lengthMs(String path) {
        try {
            return (int) (Double.parseDouble(probe(path, "format=duration")) * 1000);
        } catch (Exception e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException(String.join(" ", command) + ": " + out);
        return out;
    }

    /** The media players made since the last launch. */
    public static final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    /** Starts the launcher activity, as the phone's launcher does. */
    public static SplashActivity launch() {
        players.clear();
        // A media player knows the real length of whatever file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                lengthMs(ReflectionHelpers.getField(source, "dataSource")), 0));
        // A call in the wrong state is reported to the player's error listener, not thrown.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Answers the picker that the activity asked for with this file, and gives back its request. */
    public static Intent pick(Activity activity, Uri picked) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        return request;
    }

    /** Starts the activity that this one asked for, as the phone does. */
    public static <T extends Activity> T follow(Activity activity, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** From the launcher to the editor on this video, prepared as the phone prepares it. */
    public static AudioChangeActivity openEditor(File video) throws Exception {
        SplashActivity splash = launch();
        pick(splash, Uri.fromFile(video));
        AudioChangeActivity editor = follow(splash, AudioChangeActivity.class);
        VideoView view = editor.findViewById(R.id.vedioplay);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        String[] size = probe(video.getPath(), "stream=width,height").split(",");
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", Integer.parseInt(size[0]));
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", Integer.parseInt(size[1]));
        shadowOf(view).setDuration(player.getDuration());
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return editor;
    }

    /** Answers the editor's audio picker with this song and lets it fit the song to the video. */
    public static void pickSong(AudioChangeActivity editor, Uri song) throws Exception {
        editor.findViewById(R.id.caudio).performClick();
        pick(editor, song);
        // The serial executor runs this only once the fitting task's background work is done.
        CountDownLatch fitted = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fitted::countDown);
        fitted.await();
        idle(0);
    }

    /** Waits, for half a minute at most, for work that the app does on threads of its own. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets the main looper run what is due within this many milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
