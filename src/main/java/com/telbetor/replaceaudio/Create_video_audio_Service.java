/*
 * Builds an ffmpeg command from the editor's intent extras, runs it on a thread of its own, turns
 * the time stamps in its output into showProgress, and sets video_created or video_fail from how
 * the run ends. All three statics are reset at each start, and each run sets exactly one of the
 * two flags.
 */
package com.telbetor.replaceaudio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbetor.replaceaudio.video_ffmpeg.FileUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the edited video with ffmpeg off the main thread. The editor polls the statics:
 * showProgress in percent of the video's length, then video_created or video_fail.
 */
public class Create_video_audio_Service extends Service {
    public static float showProgress;
    public static boolean video_created, video_fail;

    // ffmpeg's position in its progress lines, e.g. "time=00:01:02.50".
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");
    // By selectedtype, 1 low, 2 medium and 3 high: the video's x264 quality (lower is better)
    // and the audio's bitrate.
    private static final String[] VIDEO_CRF = {null, "38", "30", "20"};
    private static final String[] AUDIO_BITRATE = {null, "64k", "128k", "192k"};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showProgress = 0;
        video_created = false;
        video_fail = false;
        final String mode = intent.getStringExtra("type1");
        final String video = intent.getStringExtra("selectedVideoPath");
        final String audio = intent.getStringExtra("selectedAudioPath");
        final String output = intent.getStringExtra("outputMyvideoAudio");
        // selectedtype indexes VIDEO_CRF and AUDIO_BITRATE, so it must be 1 to 3; without the
        // extra it is 3, high.
        final int quality = intent.getIntExtra("selectedtype", 3);
        final int duration = intent.getIntExtra("videoduration", 0);

        final List<String> command = new ArrayList<>(Arrays.asList(FileUtils.getFFmpeg(this), "-y", "-i", video));
        if (mode.equals("muteaudio")) {
            command.add("-an");
        } else {
            // Every mode but muteaudio reads the picked audio as a second input, takes the picture
            // only from the first, and encodes the new sound as AAC at the chosen bitrate.
            command.addAll(Arrays.asList("-i", audio, "-map", "0:v", "-c:a", "aac", "-b:a", AUDIO_BITRATE[quality]));
            if (mode.equals("mixaudio")) {
                // amix joins the video's own sound with the new one; duration=first keeps the mix
                // as long as the video's sound.
                command.addAll(Arrays.asList("-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "[a]"));
            } else {
                // Any other mode replaces the sound with the new file, and -shortest ends the
                // output with whichever of picture and song ends first.
                command.addAll(Arrays.asList("-map", "1:a", "-shortest"));
            }
        }
        command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-crf", VIDEO_CRF[quality], output));

        new Thread() {
            public void run() {
                try {
                    // ffmpeg writes its progress to stderr, so merging it into stdout lets one
                    // reader both parse it and drain the pipe, which keeps the process from
                    // stalling on a full buffer.
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher time = TIME.matcher(line);
                        if (time.find()) {
                            float seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                                    + Float.parseFloat(time.group(3));
                            // E.g. time=00:01:02.50 gives 62.5 seconds, and with a videoduration
                            // of 125 that is 50; a time past the length is capped at 100.
                            showProgress = Math.min(100, seconds * 100 / duration);
                        }
                    }
                    if (process.waitFor() == 0) {
                        showProgress = 100;
                        video_created = true;
                    } else {
                        video_fail = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    video_fail = true;
                }
            }
        }.start();
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
