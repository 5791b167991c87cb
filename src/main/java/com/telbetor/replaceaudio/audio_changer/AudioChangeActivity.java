/*
 * Lets the user preview a video next to a picked audio track, choose whether the saved video gets
 * muted, replaced or mixed audio plus an output quality, and then hands the work to
 * Create_video_audio_Service while showing its progress. The VideoView plays the original clip,
 * and its own player is captured as orgMediaPlayer once prepared. newMediaPlayer plays the picked
 * audio, and the self-reposting playbackUpdater sets both players' volumes from audioMode while
 * playback runs. Picking audio starts FittingAudio, which loops short audio through an ffmpeg
 * concat (joinAudio) and cuts long audio with CheapSoundFile (trimAudio), updating
 * selectedAudioPath each time. Saving passes paths, mode, quality and duration to the service as
 * intent extras, then polls the service's static fields every 50 ms until it either opens
 * PlayVideo or posts a notification.
 */
package com.telbetor.replaceaudio.audio_changer;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.MainThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telbetor.replaceaudio.Constants;
import com.telbetor.replaceaudio.Create_video_audio_Service;
import com.telbetor.replaceaudio.PathUtil;
import com.telbetor.replaceaudio.PlayVideo;
import com.telbetor.replaceaudio.R;
import com.telbetor.replaceaudio.SplashActivity;
import com.telbetor.replaceaudio.audio_changer.soundfile.CheapSoundFile;
import com.telbetor.replaceaudio.video_ffmpeg.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AudioChangeActivity extends AppCompatActivity {
    LinearLayout audioPickButton;
    SeekBar seekBar;
    LinearLayout mIvPlay;
    /**
     * Player for the picked audio. onCreate creates it with no data source, and FittingAudio and
     * onCompletion later release and rebuild it from selectedAudioPath. Most calls on it are
     * guarded by selectedAudioPath != null.
     */
    private MediaPlayer newMediaPlayer;
    /**
     * Absolute path of the mp4 being written. saveVideo sets it, and the progress checker, the
     * media scan and the notification read it.
     */
    private String outputMyvideoAudio;
    TextView end, mediumQualityText, lowQualityText,qualityTextOne, highQualityText, start, onetv, twotv, threetv, fourtv;
    private VideoView vedio;
    CheckBox noMusicCheck, mixMusicCheck, newMusicCheck, lowQualityCheck, mediumQualityCheck, highQualityCheck;
    /**
     * Holds "muteaudio", "changeaudio" or "mixaudio". onCreate clears it to "", and it stays empty
     * until the user taps an option, so the done button can tell that no choice was made yet. It
     * is sent to the service as the "type1" extra.
     */
    String audioMode = "muteaudio";
    /**
     * Set to true by saveVideo, so onResume stops rewinding the preview while the service is
     * writing the output.
     */
    Boolean saveStarted = false;
    /**
     * The plain fields hold whole seconds (integer division by 1000) and the Ms fields hold
     * milliseconds. Video values come from onPrepared and audio values from FittingAudio.
     */
    private int audioDuration, audioDurationMs, videoDuration, videoDurationMs;
    /**
     * 1 is low, 2 is medium and 3 is high, matching the three quality options. It is sent to the
     * service as "selectedtype", and high is preselected.
     */
    private int selectedQuality = 3;
    private RelativeLayout videoview_addaudio_parentLayout;
    private ProgressDialog progressDialog;
    /**
     * Request code for the audio picker in passActivity. onActivityResult checks it to recognise
     * the reply.
     */
    private static final int SELECT_AUDIO_FILE = 117;
    /**
     * The VideoView's internal MediaPlayer, taken from onPrepared. It is null until the video is
     * prepared, and playbackUpdater uses it only to set the original track's volume.
     */
    private MediaPlayer orgMediaPlayer;
    /**
     * selectedAudioPath is null until the user picks audio. joinAudio and the trim thread replace
     * it with the path of their output file. mediaType is read from the launching intent and only
     * forwarded to the service.
     */
    private String selectedAudioPath, selectedVideoPath, mediaType;
    private LinearLayout doneButton;
    private Runnable playbackUpdater;
    RelativeLayout settingDialog;
    RelativeLayout settingDialog2;
    Button okButton;
    LinearLayout noMusicOption, newMusicOption, mixMusicOption;
    /**
     * audioListFile is the ffmpeg concat list, audioFile is the looped output of joinAudio,
     * trimmedAudioFile is the cut output of trimAudio, and file is the saved video.
     */
    private File trimmedAudioFile,  audioFile, audioListFile, file;
    private LinearLayout lowQualityOption, mediumQualityOption, highQualityOption;
    /**
     * Parsed copy of the picked audio, set in trimAudio. secondsToFrames reads its sample rate and
     * frame size, so it must be set before that method is called.
     */
    private CheapSoundFile mSoundFile;

    private RelativeLayout loadingLayout;
    private MaterialProgressBar progressbar;
    private TextView loading_text;
    private ImageView play_button;
    private TextView play_text;

    {
        // Runs on the UI thread. While the video plays it posts itself again every 300 ms, so one
        // post keeps it going until playback stops. On a tick where the video is not playing it
        // only shows the Play state and syncs the seek bar, and it does not repost. Every pause
        // therefore ends the loop, and the click and lifecycle handlers post it again to restart
        // it.
        playbackUpdater = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vedio.isPlaying()) {
                            seekBar.postDelayed(playbackUpdater, 300);
                            // The elapsed label is built from the seek bar progress in
                            // milliseconds, which the previous tick copied from the video
                            // position.
                            start.setText(Constants.stringForTime(seekBar.getProgress() + 1));
                            // Original-track volume: full for "mixaudio", muted for "changeaudio"
                            // and "muteaudio". With an empty mode neither branch matches and the
                            // volume is left as it was.
                            if (!audioMode.equals("changeaudio")) {
                                if (audioMode.equals("mixaudio")) {
                                    orgMediaPlayer.setVolume(1.0f, 1.0f);
                                } else if (audioMode.equals("muteaudio")) {
                                    orgMediaPlayer.setVolume(0.0f, 0.0f);
                                }
                            } else {
                                orgMediaPlayer.setVolume(0.0f, 0.0f);
                            }
                            // The picked audio is heard in "changeaudio" and "mixaudio" and muted
                            // in "muteaudio". An empty mode leaves it unchanged, and nothing
                            // happens before any audio is picked.
                            if (selectedAudioPath != null) {
                                if (!audioMode.equals("changeaudio") && !audioMode.equals("mixaudio")) {
                                    if (audioMode.equals("muteaudio")) {
                                        newMediaPlayer.setVolume(0.0f, 0.0f);
                                    }
                                } else {
                                    newMediaPlayer.setVolume(1.0f, 1.0f);
                                }
                            }
                            play_button.setImageResource(R.drawable.ic_pause);
                            play_text.setText("Pause");
                        } else {
                            play_button.setImageResource(R.drawable.ic_pllay);
                            play_text.setText("Play");
                        }

                        // The progress is the video position in milliseconds, on the same scale as
                        // the max set from getDuration in onPrepared.
                        if (seekBar != null) {
                            seekBar.setProgress(vedio.getCurrentPosition());
                        }

                    }
                });
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_achange);
        vedio = (VideoView) findViewById(R.id.vedioplay);
        videoview_addaudio_parentLayout = (RelativeLayout) findViewById(R.id.videoview_addaudio_parentLayout);
        doneButton = findViewById(R.id.ivDone);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        noMusicOption = (LinearLayout) findViewById(R.id.nillmusic);
        newMusicOption = (LinearLayout) findViewById(R.id.newmusic);
        mixMusicOption = (LinearLayout) findViewById(R.id.mixxmusic);
        noMusicCheck = findViewById(R.id.no_one);
        mixMusicCheck = findViewById(R.id.mix_one);
        newMusicCheck = findViewById(R.id.new_one);
        end = (TextView) findViewById(R.id.end);
        start = (TextView) findViewById(R.id.start);
        onetv = (TextView) findViewById(R.id.onetv);
        twotv = (TextView) findViewById(R.id.twotv);
        threetv = (TextView) findViewById(R.id.threetv);
        fourtv = (TextView) findViewById(R.id.fourtv);
        lowQualityCheck = findViewById(R.id.three1tvc);
        mediumQualityCheck = findViewById(R.id.four1tvc);
        highQualityCheck = findViewById(R.id.five1tvc);
        qualityTextOne = (TextView) findViewById(R.id.one1tv);
        lowQualityText = (TextView) findViewById(R.id.three1tv);
        mediumQualityText = (TextView) findViewById(R.id.four1tv);
        highQualityText = (TextView) findViewById(R.id.five1tv);
        // Overrides the field's "muteaudio" initial value so that no mode counts as chosen until
        // the user picks one.
        audioMode = "";
        noMusicCheck.setChecked(false);
        newMusicCheck.setChecked(false);
        mixMusicCheck.setChecked(false);
        mIvPlay = (LinearLayout) findViewById(R.id.ivPlay);
        play_button = (ImageView) findViewById(R.id.play_button);
        play_text = (TextView) findViewById(R.id.play_text);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        progressbar = (MaterialProgressBar) findViewById(R.id.progressbar);
        loading_text = (TextView) findViewById(R.id.textview_loading);
        audioPickButton = (LinearLayout) findViewById(R.id.caudio);
        audioPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                audioPickButton.startAnimation(anim);
                passActivity();
            }
        });

        // The row and its checkbox share the same logic so that both kinds of tap give the same
        // result. Muting needs no picked audio, so this handler has no guard.
        noMusicOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = "muteaudio";
                vedio.seekTo(0);
                noMusicCheck.setChecked(true);
                newMusicCheck.setChecked(false);
                mixMusicCheck.setChecked(false);
                seekBar.postDelayed(playbackUpdater, 300);
            }
        });

        noMusicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = "muteaudio";
                vedio.seekTo(0);
                noMusicCheck.setChecked(true);
                newMusicCheck.setChecked(false);
                mixMusicCheck.setChecked(false);
                seekBar.postDelayed(playbackUpdater, 300);
            }
        });

        // Replacing the audio needs a picked track. Without one the checkbox is unticked again and
        // the user is asked to pick a song. Choosing a mode rewinds both players so the preview
        // starts in sync.
        newMusicOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAudioPath != null) {
                    newMusicCheck.setChecked(true);
                    noMusicCheck.setChecked(false);
                    mixMusicCheck.setChecked(false);
                    audioMode = "changeaudio";
                    vedio.seekTo(0);
                    newMediaPlayer.seekTo(0);

                    seekBar.postDelayed(playbackUpdater, 300);
                } else {
                    newMusicCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        newMusicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAudioPath != null) {
                    newMusicCheck.setChecked(true);
                    noMusicCheck.setChecked(false);
                    mixMusicCheck.setChecked(false);
                    audioMode = "changeaudio";
                    vedio.seekTo(0);
                    newMediaPlayer.seekTo(0);
                    seekBar.postDelayed(playbackUpdater, 300);
                } else {
                    newMusicCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mixing keeps the original track at full volume under the picked audio, and like
        // "changeaudio" it is refused until audio has been picked.
        mixMusicOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAudioPath != null) {
                    mixMusicCheck.setChecked(true);
                    newMusicCheck.setChecked(false);
                    noMusicCheck.setChecked(false);
                    audioMode = "mixaudio";
                    vedio.seekTo(0);
                    newMediaPlayer.seekTo(0);
                    seekBar.postDelayed(playbackUpdater, 300);
                } else {
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mixMusicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAudioPath != null) {
                    mixMusicCheck.setChecked(true);
                    newMusicCheck.setChecked(false);
                    noMusicCheck.setChecked(false);
                    audioMode = "mixaudio";
                    vedio.seekTo(0);
                    newMediaPlayer.seekTo(0);
                    seekBar.postDelayed(playbackUpdater, 300);
                } else {
                    mixMusicCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        newMediaPlayer = new MediaPlayer();
        // "path" is the video to edit, and "type" is passed on to the service unchanged.
        selectedVideoPath = getIntent().getStringExtra("path");
        mediaType = getIntent().getStringExtra("type");
        try {
            vedio.setVideoPath(selectedVideoPath);
            vedio.setMediaController(null);
            vedio.requestFocus();
            vedio.start();
            seekBar.postDelayed(playbackUpdater, 300);
            // The video is usually not prepared yet at this point, so onPrepared sets the end
            // label and seek bar max again from the real duration.
            end.setText(Constants.stringForTime(vedio.getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fits the video inside its parent while keeping the aspect ratio. A 1920x1080 clip (ratio
        // 1.78) in a 1080x1500 parent (0.72) is wider, so it gets width 1080 and height 1080/1.78
        // = 607. The parent is then resized to the same box.
        vedio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                orgMediaPlayer = mp;
                int videoW = orgMediaPlayer.getVideoWidth();
                int videoH = orgMediaPlayer.getVideoHeight();
                float videoProportion = (float) videoW / (float) videoH;
                int screenWidth = videoview_addaudio_parentLayout.getWidth();
                int screenHeight = videoview_addaudio_parentLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                android.view.ViewGroup.LayoutParams lp = vedio.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                vedio.setLayoutParams(lp);

                // videoDuration is whole seconds (65,400 ms gives 65) and is used for the
                // audio-length comparisons and the trim; videoDurationMs keeps milliseconds for
                // joinAudio.
                videoDuration = (vedio.getDuration() / 1000);
                videoDurationMs = vedio.getDuration();
                seekBar.setMax(vedio.getDuration());
                end.setText(Constants.stringForTime(vedio.getDuration()));
                seekBar.postDelayed(playbackUpdater, 300);
                play_button.setImageResource(R.drawable.ic_pause);
                play_text.setText("Pause");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
                videoview_addaudio_parentLayout.setLayoutParams(params);

            }
        });
        play_button.setImageResource(R.drawable.ic_pause);
        play_text.setText("Pause");
        // At the end of the video the Play state is shown. If the picked audio was still playing,
        // its player is released and rebuilt from selectedAudioPath, prepared and set to loop, and
        // the video and seek bar go back to 0. Otherwise the video stays at its end.
        vedio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_button.setImageResource(R.drawable.ic_pllay);
                play_text.setText("Play");
                vedio.pause();
                if (newMediaPlayer.isPlaying() && newMediaPlayer != null) {
                    newMediaPlayer.pause();
                    newMediaPlayer.release();
                    newMediaPlayer = null;
                    seekBar.setProgress(0);
                    vedio.seekTo(0);

                    try {
                        newMediaPlayer = new MediaPlayer();
                        newMediaPlayer.setDataSource(selectedAudioPath);
                        newMediaPlayer.prepare();
                        newMediaPlayer.setLooping(true);
                    } catch (IOException e) {
                        Toast.makeText(AudioChangeActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

                seekBar.postDelayed(playbackUpdater, 300);
            }
        });

        // Toggles playback. The picked audio is started and paused together with the video only
        // once a path exists. On resume the prepared listener is replaced by a shorter one that
        // only recaptures the player and the seek bar max, so later prepares no longer resize the
        // layout. Every tap also requests both banner ads and, when online, may show the shared
        // interstitial.
        mIvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vedio.isPlaying()) {
                    vedio.pause();
                    seekBar.postDelayed(playbackUpdater, 300);
                    play_button.setImageResource(R.drawable.ic_pllay);
                    play_text.setText("Play");
                    if (selectedAudioPath != null) {
                        newMediaPlayer.pause();
                    }
                } else {
                    if (selectedAudioPath != null) {
                        seekBar.postDelayed(playbackUpdater, 300);
                        vedio.start();
                        newMediaPlayer.start();
                        play_button.setImageResource(R.drawable.ic_pause);
                        play_text.setText("Pause");
                    } else {
                        vedio.start();
                    }
                    seekBar.postDelayed(playbackUpdater, 300);
                    vedio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            orgMediaPlayer = mp;
                            seekBar.setMax(vedio.getDuration());
                            seekBar.postDelayed(playbackUpdater, 300);
                        }
                    });
                    play_button.setImageResource(R.drawable.ic_pause);
                    play_text.setText("Pause");
                }
                AdView adView1 = (AdView) findViewById(R.id.adView);
                AdRequest adRequest1 = new AdRequest
                        .Builder()
                        .build();
                adView1.loadAd(adRequest1);

                AdView adView2 = (AdView) findViewById(R.id.adView2);
                AdRequest adRequest2 = new AdRequest
                        .Builder()
                        .build();
                adView2.loadAd(adRequest2);

                if (!isNetworkAvailable()) {
                    adView1.setVisibility(View.GONE);
                    adView2.setVisibility(View.GONE);
                } else {
                    adView1.setVisibility(View.VISIBLE);
                    adView2.setVisibility(View.VISIBLE);
                    loadAds();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Only user drags seek the players, keeping the picked audio at the same
                // millisecond position as the video. Progress set by playbackUpdater arrives with
                // fromUser false, so it does not feed back into seeking.
                if (fromUser) {
                    vedio.seekTo(progress);
                    newMediaPlayer.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

        // Refuses to go on while audioMode is empty. Otherwise it pauses both players and opens
        // the quality dialog, whose OK button calls saveVideo.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                doneButton.startAnimation(anim);
                if (audioMode.equals("")) {
                    Toast.makeText(getApplicationContext(), "please Select change type..", Toast.LENGTH_SHORT).show();
                } else {
                    vedio.pause();
                    seekBar.postDelayed(playbackUpdater, 300);
                    play_button.setImageResource(R.drawable.ic_pllay);
                    play_text.setText("Play");
                    if (selectedAudioPath != null) {
                        newMediaPlayer.pause();
                    }
                    if (settingDialog.getVisibility()!=View.VISIBLE){
                        settingDialog.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        okButton = findViewById(R.id.ok);

        lowQualityOption = findViewById(R.id.set1);
        mediumQualityOption = findViewById(R.id.set2);
        highQualityOption = findViewById(R.id.set3);
        settingDialog = findViewById(R.id.setting_dialouge);
        settingDialog2 = findViewById(R.id.setting_dialouge2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });
        // Each quality option sets selectedQuality and highlights only its own label and checkbox,
        // so exactly one of the three stays marked.
        lowQualityOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.less).startAnimation(anim);
                selectedQuality = 1;
                lowQualityText.setTextColor(getResources().getColor(R.color.seleeee));
                mediumQualityText.setTextColor(getResources().getColor(R.color.black));
                highQualityText.setTextColor(getResources().getColor(R.color.black));
                lowQualityCheck.setChecked(true);
                mediumQualityCheck.setChecked(false);
                highQualityCheck.setChecked(false);
            }
        });

        mediumQualityOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.medium).startAnimation(anim);
                selectedQuality = 2;
                lowQualityText.setTextColor(getResources().getColor(R.color.black));
                highQualityText.setTextColor(getResources().getColor(R.color.black));
                mediumQualityText.setTextColor(getResources().getColor(R.color.seleeee));
                lowQualityCheck.setChecked(false);
                mediumQualityCheck.setChecked(true);
                highQualityCheck.setChecked(false);
            }
        });

        highQualityOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.high).startAnimation(anim);
                selectedQuality = 3;
                lowQualityText.setTextColor(getResources().getColor(R.color.black));
                mediumQualityText.setTextColor(getResources().getColor(R.color.black));
                highQualityText.setTextColor(getResources().getColor(R.color.seleeee));
                lowQualityCheck.setChecked(false);
                mediumQualityCheck.setChecked(false);
                highQualityCheck.setChecked(true);
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Listener for the shared interstitial. Closing it increments SplashActivity.adCount and
     * restarts the shared countdown timer, which is what loadAds checks before showing the ad
     * again.
     */
    class AdLis extends AdListener {
        public void onAdClosed() {
            super.onAdClosed();
            SplashActivity.adCount++;
            SplashActivity.mCountDownTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }

        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    /**
     * Pauses both players while the activity is hidden. The reposted updater sees a paused video,
     * so it refreshes the controls once without looping.
     */
    protected void onPause() {
        super.onPause();
        vedio.pause();
        seekBar.postDelayed(playbackUpdater, 300);
        if (selectedAudioPath != null) {
            newMediaPlayer.pause();
        }
        play_button.setImageResource(R.drawable.ic_pllay);
        play_text.setText("Play");
    }

    /**
     * Unless a save is running, a return to the activity rewinds the video and any picked audio to
     * 0.
     */
    protected void onResume() {
        super.onResume();
        if (!saveStarted) {
            seekBar.postDelayed(playbackUpdater, 300);
            vedio.seekTo(0);
            if (selectedAudioPath != null) {
                newMediaPlayer.seekTo(0);
            }
            play_button.setImageResource(R.drawable.ic_pause);
            play_text.setText("Pause");
        }
    }

    /**
     * Fits the picked audio to the video length off the UI thread while a progress dialog blocks
     * input, then starts both players together in onPostExecute.
     */
    private class FittingAudio extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AudioChangeActivity.this);
            progressDialog.setMessage("Please wait.......");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The player is rebuilt only to read the audio length. For example, 20,000 ms of
                // audio gives audioDuration 20 and audioDurationMs 20,000.
                newMediaPlayer.release();
                newMediaPlayer = new MediaPlayer();
                newMediaPlayer.setDataSource(selectedAudioPath);
                newMediaPlayer.prepare();
                audioDuration = newMediaPlayer.getDuration() / 1000;
                audioDurationMs = newMediaPlayer.getDuration();

                // The comparison uses whole seconds. A 65,400 ms video and 65,900 ms audio both
                // count as 65, so the audio is neither looped nor trimmed.
                if (audioDuration < videoDuration) {
                    joinAudio();
                }
                // Prepares again from selectedAudioPath, which now points to the concat output if
                // joinAudio succeeded, so the next length check measures the looped file.
                try {
                    newMediaPlayer.release();
                    newMediaPlayer = new MediaPlayer();
                    newMediaPlayer.setDataSource(selectedAudioPath);
                    newMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioDuration = newMediaPlayer.getDuration() / 1000;
                // Longer audio is cut to videoDuration seconds. trimAudio writes on its own
                // thread, so selectedAudioPath switches to the trimmed file only when that thread
                // finishes, which can be after onPostExecute.
                if (audioDuration > videoDuration) {
                    trimAudio("");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissal happens on the UI thread after the background step has returned.
            progressDialog.dismiss();
            seekBar.postDelayed(playbackUpdater, 300);
            // Selects "changeaudio" as the default once audio is fitted. That also ticks its
            // checkbox and rewinds the video and the audio player.
            newMusicOption.performClick();
            try {
                newMediaPlayer.release();
                newMediaPlayer = new MediaPlayer();
                newMediaPlayer.setDataSource(selectedAudioPath);
                newMediaPlayer.prepare();
                vedio.start();
                newMediaPlayer.start();
                // Starts muted; the next playbackUpdater tick sets the volume for the current mode.
                newMediaPlayer.setVolume(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the FittingAudio background thread. It writes an ffmpeg concat list that repeats the
     * picked audio, joins it into audio.mp3 without re-encoding, and switches selectedAudioPath to
     * that file.
     */
    private void joinAudio() {

        audioListFile = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
        audioFile = new File(FileUtils.APP_DIRECTORY, "audio" + ".mp3");

        // appendAudioLog only appends, so the old list must be deleted first, or lines from an
        // earlier pick would be joined too.
        audioFile.delete();
        audioListFile.delete();

        // List the selected audio in the concat file until its copies cover the whole video
        long i = 0;
        while (true) {
            appendAudioLog(String.format("file '%s'", selectedAudioPath));

            // The first copy is listed before the check, so the list ends with one more copy than
            // needed to cover the video. For a 65,000 ms video and 20,000 ms audio, five lines
            // (100 s) are written. FittingAudio trims the excess afterwards. i is long so
            // audioDurationMs * i is computed in long arithmetic.
            if (videoDurationMs <= (audioDurationMs * i))
                break;

            i++;
        }

        try {
            // The concat demuxer reads the list, "-safe 0" allows the absolute paths it contains,
            // and "-c copy" joins the streams without re-encoding.
            String[] complexCommand = {FileUtils.getFFmpeg(this), "-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};

            Process process = Runtime.getRuntime().exec(complexCommand);
            // Reading stderr to its end keeps ffmpeg from blocking on a full pipe before waitFor
            // is reached.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
            }

            // selectedAudioPath switches to the joined file only when ffmpeg exits with 0. On any
            // other result the original path stays, and FittingAudio goes on with the unlooped
            // audio.
            if (process.waitFor() == 0) {
                selectedAudioPath = audioFile.toString();
            }

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports whether an active network exists and is connected. getActiveNetworkInfo gives null
     * when there is none, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a timestamped output path under the root folder's Audio_Video directory, on external
     * storage when mounted and in the app files directory otherwise. It then starts the service
     * with every setting as an extra, shows the loading overlay and begins polling. The service
     * reads the extras by these exact keys.
     */
    public void saveVideo() {
        final String dirName = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : AudioChangeActivity.this.getFilesDir().getAbsolutePath();
        final File fileDirectory = new File(dirName + "/" + Constants.rootFolder + "/Audio_Video/");
        fileDirectory.mkdirs();
        final String originalFileExtension = selectedVideoPath.substring(selectedVideoPath.lastIndexOf(".") + 1, selectedVideoPath.length());
        String fileName = File.separator + "audio_video_" + System.currentTimeMillis() + ".mp4";
        file = new File(fileDirectory, fileName);
        if (file.exists()) {
            file.delete();
        }
        outputMyvideoAudio = file.toString();
        // Set before the service starts so that a pause and resume during the save does not rewind
        // the preview.
        saveStarted = true;

        final Intent intent = new Intent(this, Create_video_audio_Service.class);
        intent.putExtra("type", mediaType);
        intent.putExtra("selectedVideoPath", selectedVideoPath);
        intent.putExtra("outputMyvideoAudio", outputMyvideoAudio);
        intent.putExtra("selectedtype", selectedQuality);
        intent.putExtra("videoduration", videoDuration);
        intent.putExtra("type1", audioMode);
        intent.putExtra("selectedAudioPath", selectedAudioPath);
        startService(intent);

        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        startProgressChecker();
    }

    /**
     * Polls static fields of Create_video_audio_Service every 50 ms on a main-thread Handler. Each
     * tick shows the truncated percentage (42.7 becomes "42 %"). Polling continues until
     * video_fail or video_created is set.
     */
    private void startProgressChecker() {
        final Handler handler = new Handler();
        progressChecker = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_text.setText((int) Create_video_audio_Service.showProgress + " %");
                    }
                });
                // On failure polling stops, the loading overlay closes and the user is told.
                if (Create_video_audio_Service.video_fail) {
                    handler.removeCallbacks(this);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Video could not be created", Toast.LENGTH_SHORT).show();
                } else if (Create_video_audio_Service.video_created) {
                    // On success the service is stopped and the new file is scanned so gallery
                    // apps can list it. In the foreground the result opens in PlayVideo. In the
                    // background addNotification posts a notice instead, stops polling and
                    // finishes this activity.
                    stopService(new Intent(AudioChangeActivity.this, Create_video_audio_Service.class));
                    MediaScannerConnection.scanFile(AudioChangeActivity.this, new String[]{outputMyvideoAudio}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    if (!isAppInForeground(AudioChangeActivity.this)) {
                        addNotification(handler);
                    } else {
                        handler.removeCallbacks(this);
                        Intent playVideo = new Intent(getApplicationContext(), PlayVideo.class);
                        playVideo.putExtra("path", outputMyvideoAudio);
                        startActivity(playVideo);
                        finish();
                    }
                } else {
                    handler.postDelayed(progressChecker, 50);
                }
            }
        };
        handler.postDelayed(progressChecker, 50);
    }

    /**
     * Kept as a field so that addNotification can remove the pending poll from the handler.
     */
    private Runnable progressChecker;

    /**
     * Before Lollipop it compares the package of the top running task with this app's package.
     * From Lollipop on it reads this process's importance.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            return ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase());
        } else {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            // Counts the process as foreground while it is in front or visible, and also while the
            // keyguard is locked.
            return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || ((KeyguardManager) context.getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        }
    }

    /**
     * Posts a "Video Created" notification that opens PlayVideo with the output path. On Android O
     * and later the builder uses a channel id, and the channel is created before notify. Creating
     * a channel that already exists changes nothing. Using notification id 0 and request code 0
     * with FLAG_UPDATE_CURRENT replaces any earlier notice and its extras.
     */
    private void addNotification(final Handler handler) {

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "exampleServiceChannel");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(getNotificationIcon()).setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name)).setContentText("Video Created");
        Intent intent = new Intent(this, PlayVideo.class);
        intent.putExtra("path", outputMyvideoAudio);
        intent.putExtra("share_path", outputMyvideoAudio);
        intent.putExtra("delete", false);
        intent.putExtra("server", 1);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Polling is stopped and the activity finishes here, before the notification is posted.
        handler.removeCallbacks(progressChecker);
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel("exampleServiceChannel", "Example Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            this.getSystemService(NotificationManager.class).createNotificationChannel(serviceChannel);
        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, builder.build());
    }

    /**
     * Lollipop and later use the ic_videos drawable as the small icon, and older versions use the
     * launcher mipmap.
     */
    private int getNotificationIcon() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }
    /**
     * Appends one line to TEMP_DIRECTORY/audio.txt, the same file that joinAudio passes to ffmpeg.
     * It creates the directory and the file when they are missing, and it opens and closes the
     * writer for each line.
     */
    public static void appendAudioLog(String text) {
        if (!FileUtils.TEMP_DIRECTORY.exists())
            FileUtils.TEMP_DIRECTORY.mkdirs();
        File logFile = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the picked audio to the first videoDuration seconds and writes it to default4.mp3 in
     * the hidden .Audio_Video folder, replacing any earlier copy. Parsing happens on the calling
     * FittingAudio thread. The write runs on its own thread and then parses the output again, and
     * if either step throws, selectedAudioPath keeps the untrimmed path.
     */
    private void trimAudio(final CharSequence title) {
        final String dirName = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : AudioChangeActivity.this.getFilesDir().getAbsolutePath();
        final File fileDirectory = new File(dirName + "/" + Constants.rootFolder + "/.Audio_Video/");
        fileDirectory.mkdirs();
        trimmedAudioFile = new File(fileDirectory, "default4" + ".mp3");
        if (trimmedAudioFile.exists()) {
            trimmedAudioFile.delete();
        }
        final String path = trimmedAudioFile.toString();
        if (path == null) {
            Toast.makeText(getApplicationContext(), R.string.no_unique_filename, Toast.LENGTH_SHORT).show();
            return;
        }
        // Returning true from reportProgress lets the parse continue to the end.
        CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                return true;
            }
        };
        try {
            mSoundFile = CheapSoundFile.create(selectedAudioPath, listener);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The cut spans frames 0 to secondsToFrames(videoDuration). For 44,100 Hz audio with 1,152
        // samples per frame, a 65 s video gives 65 × 44100 / 1152 + 0.5 = 2488.78, so the end
        // frame is 2488.
        final int startFrame = secondsToFrames(0);
        final int endFrame = secondsToFrames(videoDuration);
        final Thread saveSoundFileThread = new Thread() {
            public void run() {
                final File outFile = new File(path);
                try {
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                    CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
                        public boolean reportProgress(double frac) {
                            return true;
                        }
                    };
                    CheapSoundFile.create(path, listener);
                } catch (Exception e) {
                    String errorMessage = "";
                    if (e.getMessage().equals("No space left on device")) {
                        errorMessage = getResources().getText(R.string.no_space_error).toString();
                    } else {
                        errorMessage = getResources().getText(R.string.write_error).toString();
                    }
                    return;
                }
                selectedAudioPath = trimmedAudioFile.toString();
            }
        };
        saveSoundFileThread.start();
    }

    /**
     * Converts seconds to the nearest whole frame: seconds times samples per second, divided by
     * samples per frame, plus 0.5 before truncation. It needs mSoundFile to be parsed first.
     */
    public int secondsToFrames(double seconds) {
        return (int) (0.5 + ((1.0 * seconds) * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame()));
    }

    /**
     * Shows the shared interstitial only when it exists and either the splash timer has completed
     * or no ad has been shown yet (adCount 0). AdLis then counts the closed ad and restarts the
     * timer.
     */
    private void loadAds() {
        if (SplashActivity.interstitial != null) {
            if (SplashActivity.timeCompleted || SplashActivity.adCount == 0) {
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitial.show();
                SplashActivity.interstitial.setAdListener(new AdLis());
            }

        }

    }

    /**
     * Opens the system content picker for any audio type. The reply arrives in onActivityResult
     * under SELECT_AUDIO_FILE.
     */
    private void passActivity() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SELECT_AUDIO_FILE);
    }

    /**
     * Resolves the returned content URI to a file path with PathUtil. If resolving fails, the path
     * stays null and the user sees a toast with the URI. If it succeeds, the video is rewound and
     * FittingAudio fits the audio to the video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_AUDIO_FILE && data != null) {
            Uri audioUri = data.getData();
            try {
                selectedAudioPath = new PathUtil().getPath(this, audioUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            vedio.seekTo(0);
            if (selectedAudioPath != null) {
                seekBar.postDelayed(playbackUpdater, 300);
                // The temp directory is created here, before FittingAudio runs and joinAudio
                // writes its list file into it.
                if (!FileUtils.TEMP_DIRECTORY.exists())
                    FileUtils.TEMP_DIRECTORY.mkdirs();

                play_button.setImageResource(R.drawable.ic_pause);
                play_text.setText("Pause");
                new FittingAudio().execute();
            } else {
                Toast.makeText(this, "Please select proper file  " + audioUri, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The back button first closes the quality dialog, and it cannot leave the activity while the
     * loading overlay shows that a save is running.
     */
    @Override
    public void onBackPressed() {

        if (settingDialog.getVisibility() == View.VISIBLE) {
            settingDialog.setVisibility(View.INVISIBLE);
        } else if (loadingLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Please Wait Your Video is Creating", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}
