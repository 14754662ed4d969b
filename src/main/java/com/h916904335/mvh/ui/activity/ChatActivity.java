/*
 * Chat screen that lists ChatBean messages in a RecyclerView and offers toggles between text and
 * voice input, a panel of extra actions, and picking or taking a photo. Views are found in
 * initViews and get this activity as listener in registerListener; viewsClick handles clicks by
 * view id, flipping the isSay and isAdd flags together with the matching visibility. The
 * keyboard's send action appends the typed text to chatList and notifies the adapter, while the
 * send button opens MyChatActivity. Picked or captured images return in onActivityResult, where
 * only their path is logged.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.ChatRoomAdapter;
import com.h916904335.mvh.bean.ChatBean;
import com.h916904335.mvh.im.MyChatActivity;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private RecyclerView chatRoom;
    private ChatRoomAdapter adapter;
    private ImageView voice;
    private TextView say;
    private ImageView add;
    private LinearLayout addArea;
    private ImageView picture;
    private ImageView photo;
    private ImageView locate;
    private LinearLayout home;
    private Button send;
    private EditText input;
    private LinearLayout back;
    private TextView title;
    /**
     * Handed to the adapter in initViews; sendMessage appends here and then tells the adapter
     * which position was inserted.
     */
    private List<ChatBean> chatList = new ArrayList<>();
    /**
     * isSay true means the say view is shown in place of the input field; isAdd true means the
     * addArea panel is open.
     */
    private boolean isSay = false;
    private boolean isAdd = false;
    private int type;
    /**
     * Request codes that let onActivityResult tell the camera result from the gallery result; the
     * two values must differ.
     */
    private static final int TAKE_PHOTO = 4001;
    private static final int SELECT_PIC = 4002;


    @Override
    public int getLayoutID() {
        return R.layout.activity_chat;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        chatRoom = findViewById(R.id.activity_chat_rv_chatRoom);
        voice = findViewById(R.id.activity_chat_iv_voice);
        say = findViewById(R.id.activity_chat_tv_say);
        add = findViewById(R.id.activity_chat_iv_add);
        addArea = findViewById(R.id.activity_chat_ll_addArea);
        picture = findViewById(R.id.activity_chat_iv_picture);
        photo = findViewById(R.id.activity_chat_iv_photo);
        locate = findViewById(R.id.activity_chat_iv_locate);
        home = findViewById(R.id.activity_chat_ll_home);
        send = findViewById(R.id.activity_chat_bt_send);
        input = findViewById(R.id.activity_chat_et_input);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        // The default vertical order puts the newest message, appended last, at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chatRoom.setLayoutManager(layoutManager);
        adapter = new ChatRoomAdapter(chatList);
        chatRoom.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
        // This activity listens for clicks on these views and for editor actions on input.
        send.setOnClickListener(this);
        input.setOnEditorActionListener(this);
        back.setOnClickListener(this);
        voice.setOnClickListener(this);
        add.setOnClickListener(this);
        picture.setOnClickListener(this);
        photo.setOnClickListener(this);
        locate.setOnClickListener(this);
        say.setOnClickListener(this);
        home.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()){
            //切换输入模式
            case R.id.activity_chat_iv_voice:
                // The keyboard is hidden before switching so it does not stay open over the say
                // view.
                hideKeyBoard(view);
                // Exactly one of input and say is visible after each tap, and isSay records which.
                if(isSay){
                    say.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                    isSay = false;
                }else{
                    say.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                    isSay = true;
                }
                break;
            //打开聊天界面
            case R.id.activity_chat_bt_send:
                // The send button opens MyChatActivity; typed text is added to the list only
                // through the keyboard's send action.
                Intent intent = new Intent(this,MyChatActivity.class);
                startActivity(intent);
                break;
            //展开加号
            case R.id.activity_chat_iv_add:
                hideKeyBoard(view);
                // Same toggle pattern as above, applied to the addArea panel.
                if(isAdd){
                    addArea.setVisibility(View.GONE);
                    isAdd = false;
                }else{
                    addArea.setVisibility(View.VISIBLE);
                    isAdd = true;
                }
                break;
            //选择图片
            case R.id.activity_chat_iv_picture:
                selectPic();
                break;
            //拍照
            case R.id.activity_chat_iv_photo:
                openCamera();
                break;
            //返回上一界面
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    private void selectPic() {
        // Gallery limited to images and a single selection; the result returns under SELECT_PIC.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(SELECT_PIC);
    }

    public void openCamera() {
        // Opens the camera for one image; the result returns under TAKE_PHOTO.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .forResult(TAKE_PHOTO);
    }

    /**
     * 隐藏键盘
     * @param view 控件view
     */
    private void hideKeyBoard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //输入法处于激活状态时才隐藏键盘
        if(imm.isActive()){
            // The window token of the passed view identifies which window's keyboard to close.
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    private void sendMessage(){
        String content = input.getText().toString();//内容
        Log.i("CHAT" , "<><>" + content);
        // Empty text is rejected with a toast instead of adding a blank message.
        if(!TextUtils.isEmpty(content)){
            ChatBean msg = new ChatBean(content, type);
            chatList.add(msg);
            // The new item is at the last index: with 2 messages before the add, size becomes 3,
            // so item 2 is inserted and scrolled to.
            adapter.notifyItemInserted(chatList.size() - 1);
            //滚动至最新消息
            chatRoom.scrollToPosition(chatList.size() - 1);
            //清空
            input.setText("");
        }else{
            TipsUtils.showToast(this,getResources().getString(R.string.not_send_nothing));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers return other result codes and are ignored.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case TAKE_PHOTO:
                    // Only the first item's path is read and logged; nothing is added to the chat
                    // list.
                    List<LocalMedia> uris = PictureSelector.obtainMultipleResult(data);
                    if(uris != null && uris.size() > 0){
                        String path = uris.get(0).getPath();
                        Log.i("<<CHAT" , "<take photo>" + path);
                    }
                    break;
                case SELECT_PIC:
                    List<LocalMedia> uri = PictureSelector.obtainMultipleResult(data);
                    if(uri != null && uri.size() > 0){
                        String path = uri.get(0).getPath();
                        Log.i("<<CHAT" , "<select pic>" + path);
                    }

                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isAction = false;
        // GO only hides the keyboard and SEND posts the message; returning true consumes either
        // action so the default keyboard handling does not run, while other actions return false.
        if(actionId == EditorInfo.IME_ACTION_GO){
            Log.i("EDIT" , "go");
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            //输入法处于激活状态时才隐藏键盘
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
            }
            isAction = true;
        }else if(actionId == EditorInfo.IME_ACTION_SEND){
            sendMessage();
            isAction = true;
        }
        return isAction;
    }
}
