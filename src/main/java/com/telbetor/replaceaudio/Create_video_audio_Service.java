package com.telbetor.replaceaudio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Create_video_audio_Service extends Service {
    public static float showProgress;
    public static boolean video_created, video_fail;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
