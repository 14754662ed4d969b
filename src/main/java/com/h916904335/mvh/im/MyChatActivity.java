/*
 * Screen for one C2C chat. initViews reads the intent extras and builds the adapter and
 * ChatPresenter, and initData starts the presenter. Text, gallery or camera images, a one-shot
 * location and press-to-talk voice each become a TIMMessage handed to presenter.sendMessage. The
 * presenter calls back into the ChatView methods, which add wrapped messages to messageList and
 * redraw. Lifecycle hooks save the draft on pause, and on destroy stop the presenter, release any
 * recorder and destroy the location client.
 */
package com.h916904335.mvh.im;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.h916904335.mvh.R;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.ui.activity.ImagePreviewActivity;
import com.h916904335.mvh.ui.activity.UserInfoActivity;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one user. Extras: identify (the peer's user id), messages (the peer's name, shown as
 * the title) and userHead (the peer's avatar).
 */
public class MyChatActivity extends BaseActivity implements ChatView, AMapLocationListener,
        TextView.OnEditorActionListener {

    /**
     * Request codes told apart in onActivityResult. Picking from the gallery leads to a preview,
     * which returns under PREVIEW_PIC.
     */
    private static final int TAKE_PHOTO = 4001;
    private static final int SELECT_PIC = 4002;
    private static final int PREVIEW_PIC = 4003;

    private ListView messageView;
    private ImageView voice;
    private TextView say;
    private ImageView add;
    private LinearLayout addArea;
    private ImageView picture;
    private ImageView photo;
    private ImageView locate;
    private Button send;
    private EditText input;
    private LinearLayout back;
    private TextView title;

    private String identify;
    /**
     * The rows the showMessage methods add to or clear before calling notifyDataSetChanged.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ChatPresenter presenter;
    /**
     * Toggle state for the voice button and the extras panel. Each click flips it and sets
     * visibility from the new value.
     */
    private boolean isSay = false;
    private boolean isAdd = false;
    /**
     * Non-null only while a recording is in progress. cancelSendVoice and endSendVoice return
     * early when it is null.
     */
    private MediaRecorder recorder;
    private String voicePath;
    /**
     * Set only after recorder.start succeeds, and used by stopRecord to measure the duration.
     */
    private long voiceStart;
    /**
     * Created lazily on the first sendLocate and reused after that.
     */
    private AMapLocationClient locationClient;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_chat;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        messageView = findViewById(R.id.activity_my_chat_lv_message);
        voice = findViewById(R.id.activity_my_chat_iv_voice);
        say = findViewById(R.id.activity_my_chat_tv_say);
        add = findViewById(R.id.activity_my_chat_iv_add);
        addArea = findViewById(R.id.activity_my_chat_ll_addArea);
        picture = findViewById(R.id.activity_my_chat_iv_picture);
        photo = findViewById(R.id.activity_my_chat_iv_photo);
        locate = findViewById(R.id.activity_my_chat_iv_locate);
        send = findViewById(R.id.activity_my_chat_bt_send);
        input = findViewById(R.id.activity_my_chat_et_input);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);

        // The peer id is used for the presenter's conversation and for the profile screen opened
        // from the peer's avatar.
        identify = getIntent().getStringExtra("identify");
        title.setText(getIntent().getStringExtra("messages"));
        // Passes the peer's avatar from the intent and the user's own avatar read from the local
        // database.
        adapter = new ChatAdapter(this, messageList, getIntent().getStringExtra("userHead"), getMyHead(), this);
        messageView.setAdapter(adapter);
        // The presenter is only constructed here. Its start waits until initData, after the
        // listeners are registered.
        presenter = new ChatPresenter(this, identify, TIMConversationType.C2C);
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        voice.setOnClickListener(this);
        add.setOnClickListener(this);
        picture.setOnClickListener(this);
        photo.setOnClickListener(this);
        locate.setOnClickListener(this);
        send.setOnClickListener(this);
        input.setOnEditorActionListener(this);
        // Press to record, release to send, slide up off the button to drop the recording.
        say.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startSendVoice();
                        break;
                    case MotionEvent.ACTION_UP:
                        // In view coordinates, a negative y means the finger was released above
                        // the button's top edge, which cancels the recording.
                        if (event.getY() < 0) {
                            cancelSendVoice();
                        } else {
                            endSendVoice();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancelSendVoice();
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        presenter.start();
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            //切换语音和键盘
            case R.id.activity_my_chat_iv_voice:
                hideKeyBoard(view);
                isSay = !isSay;
                say.setVisibility(isSay ? View.VISIBLE : View.GONE);
                input.setVisibility(isSay ? View.GONE : View.VISIBLE);
                break;
            case R.id.activity_my_chat_iv_add:
                hideKeyBoard(view);
                isAdd = !isAdd;
                addArea.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                break;
            case R.id.activity_my_chat_iv_picture:
                sendImage();
                break;
            case R.id.activity_my_chat_iv_photo:
                sendPhoto();
                break;
            case R.id.activity_my_chat_iv_locate:
                sendLocate();
                break;
            case R.id.activity_my_chat_bt_send:
                sendText();
                break;
            //对方头像：查看资料
            case R.id.item_message_iv_leftHead:
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("from", "other");
                intent.putExtra("userId", identify);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's send action behaves like the send button. Other actions are left to the
        // system.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendText();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsent text stays as the conversation's draft; an empty input clears it.
        presenter.saveDraft(input.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running at destroy is stopped and released. Its file is kept but not
        // sent.
        presenter.stop();
        if (recorder != null) {
            stopRecord();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or preview returns without sending anything.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_PIC:
                // A picked picture is confirmed on the preview screen before it is sent.
                List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
                if (selected != null && selected.size() > 0) {
                    ArrayList<String> photos = new ArrayList<>();
                    // Only the first pick is used, which matches maxSelectNum(1) in sendImage.
                    photos.add(selected.get(0).getPath());
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putStringArrayListExtra("photos", photos);
                    intent.putExtra("from", "chat");
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, PREVIEW_PIC);
                }
                break;
            case PREVIEW_PIC:
                // Sends the path that the preview screen returns under the "path" extra.
                presenter.sendMessage(new ImageMessage(data.getStringExtra("path")).getMessage());
                break;
            case TAKE_PHOTO:
                List<LocalMedia> taken = PictureSelector.obtainMultipleResult(data);
                if (taken != null && taken.size() > 0) {
                    presenter.sendMessage(new ImageMessage(taken.get(0).getPath()).getMessage());
                }
                break;
        }
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message adds nothing but still redraws and scrolls to the bottom.
        if (message != null) {
            Message item = MessageFactory.getMessage(message);
            // Messages the factory cannot wrap, and hidden control messages, never enter the list.
            if (item == null || item instanceof CustomMessage) {
                return;
            }
            messageList.add(item);
        }
        adapter.notifyDataSetChanged();
        messageView.setSelection(adapter.getCount() - 1);
    }

    /**
     * @param messages 历史消息，最新的在前
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        // History arrives newest first, and inserting each item at index 0 reverses it. For
        // example, [m3, m2, m1] loaded above [m4] becomes [m3, m4], then [m2, m3, m4], then [m1,
        // m2, m3, m4].
        for (TIMMessage message : messages) {
            Message item = MessageFactory.getMessage(message);
            if (item != null && !(item instanceof CustomMessage)) {
                messageList.add(0, item);
            }
        }
        adapter.notifyDataSetChanged();
        // Jumps to the newest row even after older history is loaded.
        messageView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sending() {
        // A redraw is enough for the send states, because Message.showStatus reads the status from
        // the wrapped TIMMessage each time a row is drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendText() {
        String content = input.getText().toString();
        // Only a zero-length input is refused. Whitespace alone is sent.
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.not_send_nothing));
            return;
        }
        presenter.sendMessage(new TextMessage(content).getMessage());
        // Clearing the input also means the next onPause saves an empty draft.
        input.setText("");
    }

    @Override
    public void sendImage() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(SELECT_PIC);
    }

    @Override
    public void sendPhoto() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .forResult(TAKE_PHOTO);
    }

    //定位一次，在onLocationChanged中发送
    @Override
    public void sendLocate() {
        // The option is one-shot, so each tap yields a single fix through onLocationChanged.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            locationClient.setLocationOption(option);
        }
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stopped before the checks so that a failed fix also ends the request.
        locationClient.stopLocation();
        // A null result or any nonzero error code counts as failure, and nothing is sent.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            showToast(getString(R.string.locate_wrong));
            return;
        }
        presenter.sendMessage(new LocateMessage(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                aMapLocation.getAddress()).getMessage());
    }

    @Override
    public void startSendVoice() {
        say.setText(R.string.chat_release_send);
        // The current time in milliseconds gives each recording its own file in the cache
        // directory.
        voicePath = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            voiceStart = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            say.setText(R.string.chat_hold_talk);
            showToast(getString(R.string.chat_voice_error));
        }
    }

    @Override
    public void cancelSendVoice() {
        if (recorder == null) {
            return;
        }
        stopRecord();
        // Drops the partial recording file.
        new File(voicePath).delete();
    }

    @Override
    public void endSendVoice() {
        if (recorder == null) {
            return;
        }
        // Integer division truncates the duration. For example, 1999 ms gives 1 s and is sent,
        // while 999 ms gives 0 and is refused as too short.
        long seconds = stopRecord() / 1000;
        if (seconds < 1) {
            new File(voicePath).delete();
            showToast(getString(R.string.chat_voice_short));
            return;
        }
        presenter.sendMessage(new VoiceMessage(seconds, voicePath).getMessage());
    }

    //停止录音，返回录音毫秒数
    private long stopRecord() {
        // The duration is taken before stop, and it is reset to 0 if stop throws, so such a
        // recording counts as too short.
        long time = System.currentTimeMillis() - voiceStart;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded
            time = 0;
        }
        // Release runs even after a failed stop, so the recorder is always freed and nulled here.
        recorder.release();
        recorder = null;
        say.setText(R.string.chat_hold_talk);
        return time;
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Only the draft's text elements are restored. Any other element types are skipped.
        input.getText().clear();
        for (TIMElem elem : draft.getElems()) {
            if (elem.getType() == TIMElemType.Text) {
                input.append(((TIMTextElem) elem).getText());
            }
        }
    }

    //撤回的消息在重绘时显示为撤回提示
    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // Nothing is removed from the list. The redraw lets each row recheck its revoked status.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String msg) {
        TipsUtils.showToast(this, msg);
    }

    //自己的头像：本地数据库第1行
    private String getMyHead() {
        // Returns null when the database has no row 1 or the cursor is null.
        String head = null;
        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor cursor = db.getContact(1);
        if (cursor != null && cursor.moveToFirst()) {
            head = cursor.getString(cursor.getColumnIndex("head_url"));
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return head;
    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active for this window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
