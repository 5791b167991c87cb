package com.telbetor.replaceaudio.video_ffmpeg;

import android.content.Context;
import android.os.Environment;

import com.telbetor.replaceaudio.Constants;

import java.io.File;

public class FileUtils {
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), Constants.rootFolder);
    // Working files such as the concat list; it lies inside APP_DIRECTORY, so making it makes both.
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");

    // The ffmpeg executable that the app runs; on this host it is the one on the PATH.
    public static String getFFmpeg(Context context) {
        return "ffmpeg";
    }
}
