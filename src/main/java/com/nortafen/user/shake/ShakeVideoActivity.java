/*
 * Plays the video at the URL passed in the URL extra and reports back to ShakeActionActivity.
 * Natural completion sets result code ShakeActionActivity.videoResultCode, which makes the caller
 * report the mission complete, while the close button finishes without setting a result. The
 * playback position is saved in onSaveInstanceState and restored in the prepared listener, so a
 * recreated activity resumes where playback left off.
 */
package com.nortafen.user.shake;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.nortafen.R;

public class ShakeVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private String videoUrl = "";
    private Intent intent;
    /**
     * Position to resume at, in milliseconds. It is read from the bundle as -1 when absent, and
     * only values above 0 cause a seek.
     */
    private int savedPosition;
    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_shake_event_action_vidoe);
        closeButton = (ImageButton) findViewById(R.id.btn_shake_event_action_close);
        closeButton.setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        intent = getIntent();
        videoUrl = intent.getStringExtra("URL");

        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnCompletionListener(completionListener);
        // Playback starts in preparedListener, not here, so that a saved position can be applied
        // first.
        videoView.setOnPreparedListener(preparedListener);

        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("Position", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records the current position under the key Position, so onCreate can read it back after
        // recreation.
        savedPosition = videoView.getCurrentPosition();
        outState.putInt("Position", savedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
            }
            videoView.start();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // videoResultCode tells ShakeActionActivity.onActivityResult to send the
            // mission-complete request.
            setResult(ShakeActionActivity.videoResultCode, new Intent());
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Closing early finishes without setResult, so the caller receives no videoResultCode
            // and reports nothing.
            case R.id.btn_shake_event_action_close:
                finish();
                break;
        }
    }
}
