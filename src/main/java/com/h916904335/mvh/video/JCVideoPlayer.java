package com.h916904335.mvh.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.R;

/**
 * Inline video player: shows the thumbnail with a play button and plays the video in place on a
 * tap; a tap while playing pauses. Only one player plays at a time.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The player whose video is loaded, or null.
     */
    private static JCVideoPlayer current;

    private VideoView video;
    private ImageView thumb;
    private ImageView play;
    private TextView title;
    private String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_jc_video_player, this);
        video = findViewById(R.id.jc_video_vv_video);
        thumb = findViewById(R.id.jc_video_iv_thumb);
        play = findViewById(R.id.jc_video_iv_play);
        title = findViewById(R.id.jc_video_tv_title);
        video.setOnCompletionListener(this);
        video.setOnErrorListener(this);
        setOnClickListener(this);
    }

    public void setUp(String url, String thumbUrl, String titleText, boolean showTitle) {
        if (current == this) {
            stop();
        }
        this.url = url;
        Glide.with(getContext()).load(thumbUrl).into(thumb);
        title.setText(titleText);
        title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops and unloads the video that is playing, if any.
     */
    public static void releaseAllVideos() {
        if (current != null) {
            current.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (video.isPlaying()) {
            video.pause();
            play.setVisibility(View.VISIBLE);
            return;
        }
        // A paused video of this player resumes; otherwise it is loaded first.
        if (current != this) {
            releaseAllVideos();
            video.setVideoURI(Uri.parse(url));
            current = this;
        }
        thumb.setVisibility(View.GONE);
        play.setVisibility(View.GONE);
        video.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        Toast.makeText(getContext(), R.string.video_play_error, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (current == this) {
            stop();
        }
        super.onDetachedFromWindow();
    }

    private void stop() {
        video.stopPlayback();
        thumb.setVisibility(View.VISIBLE);
        play.setVisibility(View.VISIBLE);
        if (current == this) {
            current = null;
        }
    }
}
