/*
 * Creates the interstitial and the one-minute timer that the editor shares, then asks the system
 * picker for a video. On a pick it opens the editor with the file's path and MIME type, and it
 * finishes after any result.
 */
package com.telbetor.replaceaudio;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telbetor.replaceaudio.audio_changer.AudioChangeActivity;

import java.net.URISyntaxException;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to tell this picker's answer apart.
     */
    private static final int SELECT_VIDEO_FILE = 116;
    // Shared with the editor, which shows the interstitial on its first chance and then only
    // once the timer has completed; closing the ad counts it and restarts the timer.
    public static InterstitialAd interstitial;
    public static boolean timeCompleted;
    public static int adCount;
    public static CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialAd(this);
        interstitial.loadAd(new AdRequest.Builder().build());
        // Created but not started here. Each tick clears timeCompleted, so restarting the timer
        // re-arms the wait, and only the finish a minute later sets it.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeCompleted = false;
            }

            @Override
            public void onFinish() {
                timeCompleted = true;
            }
        };

        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SELECT_VIDEO_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_VIDEO_FILE && resultCode == RESULT_OK && data != null) {
            Intent editor = new Intent(this, AudioChangeActivity.class);
            try {
                // The path is null when the URI is neither a file nor a content URI, or when the
                // media store has no row for it; a URISyntaxException leaves the extra unset.
                editor.putExtra("path", new PathUtil().getPath(this, data.getData()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            editor.putExtra("type", getContentResolver().getType(data.getData()));
            startActivity(editor);
        }
        // Runs for a cancelled pick too, so backing out of the picker closes the app's first
        // screen.
        finish();
    }
}
