/*
 * Wraps the sound element of a chat message so the chat list can show and play it. The message is
 * either received from the IM SDK or built from a recorded file and its length in seconds.
 * showMessage puts the duration into the bubble; a tap downloads the sound to a new cache file and
 * plays it. All instances share the static player, so starting one clip releases whichever clip
 * was playing before.
 */
package com.h916904335.mvh.im;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;
import java.io.IOException;

public class VoiceMessage extends Message {

    //同一时间只播放一条语音
    private static MediaPlayer player;

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param duration 时长，秒
     * @param filePath 录音文件
     */
    public VoiceMessage(long duration, String filePath) {
        // A new outgoing message holds exactly one sound element, which is the element showMessage
        // reads back at index 0.
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        // A revoked message is drawn by checkRevoke alone, so nothing below runs for it.
        if (checkRevoke(viewHolder)) {
            return;
        }
        clearView(viewHolder);
        // This expects the first element to be the sound element; any other type makes the cast
        // throw.
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_lock_silent_mode_off, 0, 0, 0);
        // The duration in seconds is followed by a double-quote mark, so 12 is shown as 12".
        textView.setText(elem.getDuration() + "\"");
        getBubbleView(viewHolder).addView(textView);
        // A tap fetches the sound into the cache and plays it.
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time in milliseconds goes into the name, so each tap downloads into
                // a file of its own.
                final File file = new File(context.getCacheDir(), "play_" + System.currentTimeMillis());
                elem.getSoundToFile(file.getAbsolutePath(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.i("<<<<voice", "get sound error " + code + " " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        // Playback starts only after the SDK reports that the file has been
                        // written.
                        play(file.getAbsolutePath());
                    }
                });
            }
        });
        showStatus(viewHolder);
    }

    /**
     * Releasing the old player first stops the clip before it. If setDataSource or prepare throws,
     * the new player stays assigned but never starts.
     */
    private static void play(String path) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSummary() {
        String str = getRevokeSummary();
        if (str != null) {
            return str;
        }
        // The revoke summary, when there is one, takes precedence over this fixed voice label.
        return BaseApplication.getInstance().getString(R.string.summary_voice);
    }

    @Override
    public void save() {

    }
}
