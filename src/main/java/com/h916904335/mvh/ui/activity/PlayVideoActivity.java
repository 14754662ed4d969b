/*
 * Plays the local video whose path arrives in the videoPath extra, with a MediaController, and
 * reports a delete request back to the caller. Views are bound in initViews, listeners in
 * registerListener, and playback starts in initData; onPause and onDestroy pause and stop the
 * player.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;

/**
 * Plays the chosen local video (extra videoPath). Delete returns RESULT_OK with code 3, which
 * makes the caller drop the choice.
 */
public class PlayVideoActivity extends BaseActivity {

    /**
     * Sent as the code extra with RESULT_OK when the right area of the title bar is tapped.
     */
    private static final int CODE_DELETE = 3;

    private LinearLayout back;
    private TextView title;
    private RelativeLayout deleteArea;
    private TextView deleteText;
    private VideoView video;

    @Override
    public int getLayoutID() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        deleteArea = findViewById(R.id.common_title_rl_rightView);
        deleteText = findViewById(R.id.common_title_tv_rightText);
        video = findViewById(R.id.activity_play_vv_video);

        title.setText(getResources().getString(R.string.play_video_title));
        // The shared title layout's right text is made visible here and serves as the delete
        // button.
        deleteText.setVisibility(View.VISIBLE);
        deleteText.setText(getResources().getString(R.string.preview_delete));
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        deleteArea.setOnClickListener(this);
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TipsUtils.showToast(PlayVideoActivity.this, getResources().getString(R.string.video_play_error));
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and no completion callback follows; the toast is the only feedback.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("videoPath"));
        video.start();
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                // Finishing without setResult leaves the result as RESULT_CANCELED.
                finish();
                break;
            case R.id.common_title_rl_rightView:
                Intent data = new Intent();
                data.putExtra("code", CODE_DELETE);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground; nothing here resumes it on
        // return.
        video.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the media player held by the VideoView.
        video.stopPlayback();
    }
}
