/*
 * Shows a VideoView made in code as the whole screen and starts the file named by the "path"
 * extra, which the editor opens on a finished render, directly or from its notification.
 */
package com.telbetor.replaceaudio;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

// Plays the video file named by the "path" extra.
public class PlayVideo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
