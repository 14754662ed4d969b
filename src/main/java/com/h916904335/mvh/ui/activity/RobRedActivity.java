/*
 * Shows one red packet's detail screen. Unless the screen was opened from the send record, it also
 * fetches the amount and keeps the user from leaving until a countdown ends. Each network call
 * posts an encrypted RequestBean plus the saved token, and its callback only forwards the raw
 * reply to the handler as a numbered message, so parsing and view changes happen in handleMessage.
 * The usual chain is amount (4), then detail (2), which starts the first comment page (3); like
 * (5) and comment send (6) follow user taps, and any failure arrives as 1. The packet type from
 * the intent picks the countdown length, the title style and whether a web view, picture grid or
 * video player is shown.
 */
package com.h916904335.mvh.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.CommentListAdapter;
import com.h916904335.mvh.adapter.DividerItemDecoration;
import com.h916904335.mvh.adapter.RedPicturesAdapter;
import com.h916904335.mvh.adapter.UserListAdapter;
import com.h916904335.mvh.bean.CommentBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.im.MyChatActivity;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.h916904335.mvh.video.JCVideoPlayer;
import com.h916904335.mvh.widget.CommonGridView;
import com.h916904335.mvh.widget.MyScrollView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the click handling in viewsClick, the activity is the item listener of the picture grid,
 * whose taps open the preview.
 */
public class RobRedActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Picture URLs for the grid, filled only when the detail has a number of files other than one,
     * and handed to the preview screen by goPreView.
     */
    private List<String> showData = new ArrayList<>();
    /**
     * Claimer avatar URLs from the detail reply; this code only appends to it.
     */
    private List<String> userData = new ArrayList<>();
    /**
     * Comment rows shown by the comment adapter; pages are appended, and the list is cleared only
     * after a comment is sent successfully.
     */
    private List<CommentBean> commentData = new ArrayList<>();
    /**
     * redId and redType stay -1 when the intent lacks them; -1 matches no type branch, so the
     * default layout and the 5000 ms countdown apply.
     */
    private int redId = -1;
    private int redType = -1;
    private int allTime = 5000;//红包显示的时间，默认5秒，金币红包30秒，银币红包12秒
    /**
     * URL of the single picture when the detail has exactly one file; goPreView reads it for the
     * -5 case.
     */
    private String onePath= null;
    /**
     * Set only by the timer's onFinish; lets the back key close the screen.
     */
    private boolean canBack = false;
    private RecyclerView userList;
    private TextView moreUser;
    private UserListAdapter userAdapter;
    private CommentListAdapter commentAdapter;
    private RecyclerView commentList;
    private LinearLayout leftView;
    private CommonGridView showPic;
    private RedPicturesAdapter showAdapter;
    private ImageView userHead;
    private TextView userName;
    private TextView money;
    private TextView contents;
    private ImageView like;
    private TextView likeText;
    private LinearLayout saysArea;
    private LinearLayout likeArea;
    private LinearLayout shareArea;
    private EditText words;
    private ImageButton send;
    private TextView timeCounter;
    private LinearLayout sendArea;
    private WebView goldContent;//大额红包详情
    private LinearLayout notGoldArea;
    private TextView titleText;
    private RelativeLayout titleBg;
    private MyScrollView myScroll;
    private LinearLayout loading;
    private ImageView onePic;
    private TextView noWords;
    private JCVideoPlayer jcVideo;
    /**
     * Next comment page to request: starts at 1, grows by one after each non-empty page and
     * returns to 1 after a comment is sent.
     */
    private int page = 1;
    private String token;
    /**
     * Where the screen was opened from; the value "sendrecord" skips the amount request and the
     * countdown and allows leaving at once.
     */
    private String from = null;

    @Override
    public int getLayoutID() {
        return R.layout.activity_rob_red;
    }

    @Override
    public void initViews() {
        // The token is read once here and reused by every request this screen makes.
        SharedPreferences preferences = getSharedPreferences("wanmi",MODE_PRIVATE);
        token = preferences.getString("_token",null);
        // commit writes the isRob flag synchronously, before the rest of the screen is set up.
        preferences.edit().putBoolean("isRob",true).commit();
        //采用透明化状态栏方式
        StatusBarCompat.translucentStatusBar(this);

       	//获取红包id
        redId = getIntent().getIntExtra("redId",-1);
       	//获取红包的类型,普银为0,金币为1,银币为2
        redType = getIntent().getIntExtra("redType",-1);
        //获取调转页面的来源
        from = getIntent().getStringExtra("from");
        //初始化
        userList = findViewById(R.id.activity_rob_rv_userList);
        commentList = findViewById(R.id.activity_rob_rv_commentList);
        moreUser = findViewById(R.id.activity_rob_tv_moreUser);
        leftView = findViewById(R.id.activity_rob_ll_leftView);
        showPic = findViewById(R.id.activity_rob_gv_showPic);
        userHead = findViewById(R.id.activity_rob_iv_userHead);
        userName = findViewById(R.id.activity_rob_tv_userName);
        money = findViewById(R.id.activity_rob_tv_money);
        contents = findViewById(R.id.activity_rob_tv_contents);
        like = findViewById(R.id.activity_rob_iv_like);
        likeText = findViewById(R.id.activity_rob_tv_likeText);
        saysArea = findViewById(R.id.activity_rob_ll_saysArea);
        shareArea = findViewById(R.id.activity_rob_ll_shareArea);
        likeArea = findViewById(R.id.activity_rob_ll_likeArea);
        words = findViewById(R.id.activity_rob_et_words);
        send = findViewById(R.id.activity_rob_bt_send);
        timeCounter = findViewById(R.id.activity_rob_tv_timeCounter);
        sendArea = findViewById(R.id.activity_rob_ll_sendArea);
        goldContent = findViewById(R.id.activity_rob_wv_goldContent);
        notGoldArea = findViewById(R.id.activity_rob_ll_notGoldArea);
        titleText = findViewById(R.id.activity_rob_tv_title_text);
        titleBg = findViewById(R.id.activity_rob_rl_title_bg);
        onePic = findViewById(R.id.activity_rob_iv_onePic);
        noWords = findViewById(R.id.activity_rob_tv_noWords);
        myScroll = findViewById(R.id.activity_rob_msl_myScroll);
        loading = findViewById(R.id.activity_rob_ll_loading);
        jcVideo = findViewById(R.id.activity_rob_jcv_videoPlayer);
        //设置数据
        userList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        commentList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        commentList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Each of these lists is later changed only in place and followed by notifyDataSetChanged
        // on its adapter, never reassigned, so the adapters are built once here.
        userAdapter = new UserListAdapter(userData,this);
        commentAdapter = new CommentListAdapter(commentData,this);
        showAdapter = new RedPicturesAdapter(showData,this);
        userList.setAdapter(userAdapter);
        commentList.setAdapter(commentAdapter);
        showPic.setAdapter(showAdapter);
        //对不同的红包进行不同的界面显示
        if (redType == 1){
            notGoldArea.setVisibility(View.GONE);
            goldContent.setVisibility(View.VISIBLE);
            allTime = 30000;
            titleText.setText(getString(R.string.gold_ditail));//金币
            titleBg.setBackgroundColor(Color.parseColor("#fce705"));
        }else if (redType == 2){
            showPic.setVisibility(View.GONE);
            jcVideo.setVisibility(View.VISIBLE);
            allTime = 12000;
            titleText.setText(getString(R.string.silver_ditail));//银币红包发送视频
            titleBg.setBackgroundColor(Color.parseColor("#d3d3d3"));
        }

    }

    @Override
    public void registerListener() {
        // The clicks from these views are told apart by view id in viewsClick.
        moreUser.setOnClickListener(this);
        userAdapter.setmOnClick(this);
        likeArea.setOnClickListener(this);
        saysArea.setOnClickListener(this);
        shareArea.setOnClickListener(this);
        send.setOnClickListener(this);
        showPic.setOnItemClickListener(this);
        userHead.setOnClickListener(this);
        onePic.setOnClickListener(this);
        // When the scroll view reports the bottom, the loading row is shown and the next comment
        // page is requested, unless TipsUtils.isFastClick returns true; every other report hides
        // the loading row.
        myScroll.setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                Log.i("<<<rob","<isBottom>" + isBottom);
                if (isBottom && !TipsUtils.isFastClick()){
                    loading.setVisibility(View.VISIBLE);
                    getCommentData();//获取评论,每次最多8条
                }else {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    //网络初始化
    @Override
    public void initData() {
        //不同的来源,展示的界面不同
        if (from.equals("sendrecord")){
            // In sendrecord mode only the detail is loaded, the counter is hidden and the back
            // view works at once. The amount is never fetched, so the detail's recordMoney is the
            // only amount shown.
            getAllDetailData();
            //仅仅显示详情
            timeCounter.setVisibility(View.GONE);
            leftView.setOnClickListener(this);
        }else {
            //普银和金币
            getMoneyData();
            //开启读秒线程
            timer = new StartTimer(allTime, 1000);
            // In the other mode the amount is fetched first, and the handler requests the detail
            // after it. The timer ticks every 1000 ms from allTime, e.g. 12000 ms for type 2, and
            // only its onFinish enables the back view and the back key.
            timer.start();
        }

    }

    //获取红包金额,之后再获取详情
    private void getMoneyData() {
        // The progress dialog stays up until the handler receives message 4 or 1.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        // The amount request sends redId as the limit and the packet type as a string code.
        RequestBean moneyReq = new RequestBean(this,18);
        moneyReq.setLimit(redId);
        moneyReq.setCode(redType + "");
        String moneyStr = JsonUtils.JsonToString(moneyReq);
        String encrypt = Tools.encrypt(moneyStr);
        OkHttpUtils
                .post()
                .url(ApiHelper.getMoneyInPag())
                .addParams("barbieVo",encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<rob red",e.getMessage() + "<     ERROR>");
                        // A failure sends 1, which closes the dialog and shows a generic toast; in
                        // that case the follow-up detail request is not made.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Forwarded as 4; the handler parses it and then requests the detail
                        // whatever status came back.
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });

    }

    private void parseMoneyData(String response) {
        try {
            JSONObject moneyOb = new JSONObject(response);
            // Status 1000 shows the data string as the amount, 1111 calls authOut, and any other
            // status shows the server message. JSON that cannot be parsed is only printed as a
            // stack trace.
            if (moneyOb.getInt("status") == 1000){
                money.setText(moneyOb.getString("data"));
            }else if (moneyOb.getInt("status") == 1111){
                authOut();
            }else {
                TipsUtils.showToast(this,moneyOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取详情的方法
    private void getAllDetailData() {
        // Only redId is sent here, as the limit; no type code is added.
        RequestBean usersReq = new RequestBean(this,14);
        //拼接查询参数
        usersReq.setLimit(redId);
        String robStr = JsonUtils.JsonToString(usersReq);
        String encrypt = Tools.encrypt(robStr);
        //发送请求
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        OkHttpUtils
                .post()
                .url(ApiHelper.getRedDetail())
                .addParams("barbieIdVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<rob red",e.getMessage() + "<ERROR>");
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Forwarded as 2 so that parseDetailData runs in the handler.
                        Message message = new Message();
                        message.obj = response;
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Fills the screen from a status 1000 reply. It starts the comment request first, stores the
     * sender's avatar, name and id for goChat, sets the like state and appends the claimer
     * avatars. Then data.type picks the content view. A JSONException at any key stops the
     * remaining steps and leaves what was already set.
     */
    @TargetApi(16)
    private void parseDetailData(String response) {
        try {
            JSONObject detailOb = new JSONObject(response);
            if (detailOb.getInt("status") == 1000){
                // Started before the rest is parsed, so comments still load if a later key is
                // missing.
                getCommentData();//获取评论
                JSONObject data = detailOb.getJSONObject("data");
                //id的默认设置
                chatImage = data.getString("userImage");
                chatName = data.getString("userName");
                chatId = data.getString("userId");
                //金额的默认设置
                String recordMoney = "" + data.getString("recordMoney");
                if (!recordMoney.equals("0.0")){
                    money.setText(recordMoney);
                }
                //点赞状态
                greatFlag = data.getInt("greatFlag");
                if (greatFlag == 1){
                    like.setImageResource(R.mipmap.red_detail_like_before);
                    likeText.setText(getString(R.string.like));
                }else {
                    like.setImageResource(R.mipmap.red_detail_like);
                    likeText.setText(getString(R.string.dis_like));
                }
                //加载用户列表头像
                JSONArray ar = data.getJSONArray("claimImage");
                for (int i = 0; i < ar.length();i++){
                    String claim = ar.getString(i);
                    userData.add(claim);
                }
                //当用户头像的个数小于6时，不显示查看更多用户的入口
                if (userData.size() < 6){
                    moreUser.setVisibility(View.GONE);
                }
                userAdapter.notifyDataSetChanged();//同步
                //发红包人的头像,名称，设置红包显示不同的样式
                //头像
                RequestOptions options = new RequestOptions().circleCrop()
                        .placeholder(R.mipmap.mine_my_head)
                        .error(R.mipmap.mine_my_head);
                Glide
                        .with(this)
                        .load(chatImage)
                        .apply(options)
                        .into(userHead);
                //名称
                userName.setText(chatName);
                //显示其他数据
                int myTypes = data.getInt("type");
                // Type 1 renders content as HTML in the web view, with JavaScript on and no base
                // URL. Every other type shows content as plain text and then reads fileUrl.
                if (myTypes == 1){
                    //启用JavaScript
                    goldContent.getSettings().setJavaScriptEnabled(true);
                    goldContent.loadDataWithBaseURL(null,data.getString("content"),"text/html","utf-8",null);//展示数据
                }else {

                    String conText = data.getString("content");
                    //红包内容
                    contents.setText(conText);
                    JSONArray arrs = data.getJSONArray("fileUrl");
                    if (myTypes == 0){
                        //当图片的个数等于1的时候设置
                        if (arrs.length() == 1){
                            onePic.setVisibility(View.VISIBLE);
                            showPic.setVisibility(View.GONE);
                            RequestOptions op = new RequestOptions()
                                    .placeholder(R.mipmap.welcome_bg)
                                    .error(R.mipmap.welcome_bg)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                            onePath = arrs.getString(0);
                            Glide
                                    .with(this)
                                    .load(onePath)
                                    .apply(op)
                                    .into(onePic);
                        }else {
                            //其他红包图片展示
                            for (int i = 0 ; i <  arrs.length(); i++){
                                String string = arrs.getString(i);
                                showData.add(string);
                            }
                            showAdapter.notifyDataSetChanged();//同步
                        }
                    }else {
                        //视频的展示...
                        String videoImgUrl = data.getString("videoImgUrl");
                        jcVideo.setUp(arrs.getString(0),videoImgUrl,"",false);
                    }
                }
            }else if (detailOb.getInt("status") == 1111){
                authOut();
            }else {
                TipsUtils.showToast(this,detailOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取评论
    private void getCommentData() {
        // Asks for page number page with at most 8 comments, sending redId as a string code.
        RequestBean commentReq = new RequestBean(this, 26);
        commentReq.setCode(redId + "");
        commentReq.setLimit(8);//一次取8条记录
        commentReq.setPage(page);
        String robStr = JsonUtils.JsonToString(commentReq);
        String encrypt = Tools.encrypt(robStr);
        OkHttpUtils
                .post()
                .url(ApiHelper.getRedDiscuss())
                .addParams("barbieIdVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<rob red", e.getMessage() + "<ERROR>");
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Forwarded as 3; no dialog was opened for this request, and the handler
                        // closes none for it.
                        Message m = new Message();
                        m.what = 3;
                        m.obj = response;
                        handler.sendMessage(m);

                    }
                });
    }

    /**
     * Appends one page of comments. A non-empty page hides the no-comments hint and advances page.
     * An empty page only hides the loading row, and it shows the no-more toast only when some
     * comments are already listed. For example, with page 2 and 8 rows returned, the list grows by
     * 8 and page becomes 3.
     */
    private void parseData(String res) {
        try {
            JSONObject commentOb = new JSONObject(res);
            if (commentOb.getInt("status") == 1000) {
                JSONArray arr = commentOb.getJSONArray("data");
                //有评论时隐藏无评论提示
                if (arr.length() != 0) {
                    noWords.setVisibility(View.GONE);
                    // Rows are built in a local list and added in one call, so a JSONException
                    // midway adds nothing from this page and leaves page unchanged.
                    List<CommentBean> co = new ArrayList<CommentBean>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject ob = arr.getJSONObject(i);
                        CommentBean comment = new CommentBean();
                        comment.setCoContent(ob.getString("content"));
                        comment.setCoUserName(ob.getString("userName"));
                        comment.setCoUserHead(ob.getString("image"));
                        comment.setCoTime(ob.getString("createTime"));
                        comment.setCoId(ob.getString("id"));
                        comment.setCoUserId(ob.getString("userId"));
                        comment.setCoGreats(ob.getInt("greats"));
                        co.add(comment);
                    }
                    commentData.addAll(co);
                    commentAdapter.notifyDataSetChanged();//同步
                    loading.setVisibility(View.GONE);
                    page++;
                } else {
                    //加载完成后隐藏布局
                    loading.setVisibility(View.GONE);
                    if (commentData.size() != 0) {
                        TipsUtils.showToast(this, getString(R.string.loading_defeat));//没有更多内容可加载
                    }
                }
            } else if (commentOb.getInt("status") == 1111) {
                authOut();
            } else {
                TipsUtils.showToast(this, commentOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like state, 1 or 0: set from the detail reply and flipped on each accepted tap before the
     * request is sent.
     */
    private int greatFlag;
    @Override
    public void viewsClick(View view) {
        switch (view.getId()){
            case R.id.activity_rob_ll_leftView://返回
                finish();
                break;
            case R.id.activity_rob_iv_userHead://进入聊天页面
                goChat();
                break;
            // -5 tells goPreView to show onePath alone instead of the grid list.
            case R.id.activity_rob_iv_onePic://查看单图
                goPreView(-5);
                break;
            case R.id.activity_rob_tv_moreUser://查看更多用户
                Intent goMoreUser = new Intent(this, MoreUsersActivity.class);
                goMoreUser.putExtra("redId",redId);
                startActivity(goMoreUser);
                break;
            case R.id.activity_rob_ll_likeArea://点赞
                // The guard here is TipsUtils.isFastClicked, not isFastClick. The flag is flipped
                // first and the new value is sent; for example, 1 becomes 0 and 0 is sent.
                if (!TipsUtils.isFastClicked()){
                if (greatFlag == 1){
                    greatFlag = 0;
                }else {
                    greatFlag = 1;
                }
                chooseLikeOrNot(greatFlag);}
                break;
            case R.id.activity_rob_ll_saysArea://评论
                //sendArea弹开一个评论框
                if (sendArea.getVisibility() == View.GONE){
                    sendArea.setVisibility(View.VISIBLE);
                    words.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(words, InputMethodManager.SHOW_FORCED);
                }else {
                    sendArea.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(words.getWindowToken(),0);
                }
                break;
            case R.id.activity_rob_ll_shareArea://分享
                // 1 is the only value passed, so this tap always shares to the timeline.
                if (!TipsUtils.isFastClick()){
                shareToFriend(1);}//1,朋友圈
                break;
            case R.id.activity_rob_bt_send://评论发送
                checkAndSend();
                break;
            // A tap on an avatar reported by the user-list adapter opens the same more-users
            // screen as the text entry.
            case R.id.item_user_list_userHead://更多用户列表
                Intent goMore = new Intent(this, MoreUsersActivity.class);
                goMore.putExtra("redId",redId);
                startActivity(goMore);
                break;
        }
    }

    //跨界面传输信息
    private String chatId;
    private String chatImage;
    private String chatName;
    /**
     * Opens the chat with the sender using the values saved by parseDetailData. Before the detail
     * reply arrives they are null, so the toast is shown instead.
     */
    private void goChat() {
        //信息不全时不进入聊天
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(chatName) && !TextUtils.isEmpty(chatImage)){
        Intent goChats = new Intent(this, MyChatActivity.class);
        goChats.putExtra("identify",chatId);
        goChats.putExtra("messages",chatName);
        goChats.putExtra("userHead",chatImage);
        startActivity(goChats);
        }else {
            TipsUtils.showToast(this,getString(R.string.can_not_chat));
        }
    }

    //分享
    private void shareToFriend(int type) {
        //设置Share的内容
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
        // The SDK handle is created and registered again on each share. Without the app installed,
        // only a toast is shown.
        mApi.registerApp("YOUR_WX_APP_ID");
        if (mApi != null && mApi.isWXAppInstalled()){
            //创建消息对象
            WXWebpageObject webpageObject = new WXWebpageObject();
            String webpageUrl = "http://share.example/";
            //把红包类型和加密后的id加入到分享url
            switch (redType){
                // The page path depends on redType, and the encrypted redId is appended as the
                // query; a redType outside 0 to 2 keeps the base URL with no query.
                case 0://普银
                    webpageUrl = webpageUrl + "share/ordbag.htm?" + Tools.encrypt(redId+"" );
                    break;
                case 1:
                    webpageUrl = webpageUrl + "share/goldbag.htm?" + Tools.encrypt(redId+"" );
                    break;
                case 2:
                    webpageUrl = webpageUrl + "share/silverbag.htm?" + Tools.encrypt(redId+"" );
                    break;
            }
            webpageObject.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = getString(R.string.share_title);//分享标题
            msg.description = getString(R.string.share_description);//分享描述
            //图片显示
            msg.setThumbImage(BitmapFactory.decodeResource(getResources () , R.mipmap.wx_share_head));
            //创建Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "webpage";
            // Type 1 posts to the timeline; any other value sends to a single chat.
            if (type == 1){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            mApi.sendReq(req);
        }else {
            TipsUtils.showToast(this,getResources().getString(R.string.wx_not_install));
        }
    }

    //点赞
    private void chooseLikeOrNot(int tag) {
        // Sends the already flipped flag as the page field and redId as the limit; parseLikeData
        // reads greatFlag again when the reply arrives.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        RequestBean likeReq = new RequestBean(this,17);
        likeReq.setLimit(redId);
        likeReq.setPage(tag);
        String likeStr = JsonUtils.JsonToString(likeReq);
        String encrypt = Tools.encrypt(likeStr);

        OkHttpUtils
                .post()
                .url(ApiHelper.getLikeOrNot())
                .addParams("statusVo",encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<rob red",e.getMessage() + "<ERROR>");
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * On status 1000 the icon and text follow the current greatFlag with the same mapping as
     * parseDetailData. Any other status, 1111 included, only shows the server message and leaves
     * the flag as flipped.
     */
    private void parseLikeData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("status") == 1000){
                if (greatFlag == 1){
                    like.setImageResource(R.mipmap.red_detail_like_before);
                    likeText.setText(getString(R.string.like));
                }else {
                    like.setImageResource(R.mipmap.red_detail_like);
                    likeText.setText(getString(R.string.dis_like));
                }
            }else {
                TipsUtils.showToast(this,object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //检查后发送评论
    private void checkAndSend() {
        // TextUtils.isEmpty is true only for an empty string, so text made only of spaces still
        // gets sent.
        String w = words.getText().toString();
        //空检查
        if (!TextUtils.isEmpty(w)){
            //收起键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(words.getWindowToken(),0);
            DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
            // The comment text travels in the pass field, with redId as the limit.
            RequestBean sendReq = new RequestBean(this,15);
            sendReq.setLimit(redId);
            sendReq.setPass(w);
            String sendStr = JsonUtils.JsonToString(sendReq);
            String encrypt = Tools.encrypt(sendStr);
            OkHttpUtils
                    .post()
                    .url(ApiHelper.getSendComment())
                    .addParams("barbieCommentVo",encrypt)
                    .addParams("_token",token)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.i("<<rob red",e.getMessage() + "<ERROR>");
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(String response) {
                            Message message = new Message();
                            message.what = 6;
                            message.obj = response;
                            handler.sendMessage(message);
                        }
                    });
        }else {
            TipsUtils.showToast(this,getResources().getString(R.string.not_send_nothing));
        }
    }

    /**
     * After a successful send the list is cleared and page goes back to 1 before page 1 is fetched
     * again. The new comment therefore shows up in a fresh load rather than being appended after
     * older pages.
     */
    private void parseSendData(String response) {
        try {
            JSONObject commentOb = new JSONObject(response);
            if (commentOb.getInt("status") == 1000){
                //清除文本框,同时更新评论数据
                words.setText("");
                commentData.clear();
                commentAdapter.notifyDataSetChanged();
                page = 1;
                sendArea.setVisibility(View.GONE);
                noWords.setVisibility(View.GONE);
                getCommentData();
                TipsUtils.showToast(this,getResources().getString(R.string.comment_success));
            }else if (commentOb.getInt("status") == 1111){
                authOut();
            }else {
                TipsUtils.showToast(this,commentOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //倒计时
    private StartTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The web view is emptied and destroyed, and EventBus is unregistered only if registered. The
     * timer is cancelled so that onFinish cannot touch the views after the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        goldContent.removeAllViews();
        goldContent.destroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (timer != null){
            timer.cancel();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the web view and releasing every video player stops playback while the screen is
        // in the background; onResume resumes only the web view.
        goldContent.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        goldContent.onResume();
    }

    /**
     * Countdown that keeps the screen open: each tick writes the remaining seconds, and onFinish
     * hides the counter and enables leaving.
     */
    class StartTimer extends CountDownTimer {
        /**
         * True while ticking and false after onFinish; getRunStatus returns it.
         */
        private boolean isRunning = true;
        public StartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean getRunStatus(){
            return  isRunning;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isRunning = true;
            if (timeCounter != null){
                // Seconds come from integer division, so 4600 ms shows "4s". The red span covers
                // the first two characters: both characters of "4s", and the two digits of "11s".
                timeCounter.setText(((millisUntilFinished) / 1000) + "s");
                //设置字体颜色
                SpannableString spannableString = new SpannableString(timeCounter.getText().toString());
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(span,0,2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                timeCounter.setText(spannableString);
            }
        }

        @Override
        public void onFinish() {
            isRunning = false;
            // Only here, or in sendrecord mode, do the back key and the back view start working.
            canBack = true;
            timeCounter.setVisibility(View.GONE);
            leftView.setOnClickListener(RobRedActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index showData, which goPreView passes along with the tapped position.
        goPreView(position);
    }

    /**
     * -5 means the single picture, sent as a one-item list at position 0; any other value is used
     * as a position in showData. "from" is set to "rob" in both cases.
     */
    private void goPreView(int position) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        if (position == -5){
            ArrayList<String> mm = new ArrayList<>();
            mm.add(onePath);
            bundle.putStringArrayList("photos",mm);
            bundle.putInt("position",0);
        }else {
            ArrayList<String> images = (ArrayList<String>) showData;
            bundle.putStringArrayList("photos", images);
            bundle.putInt("position", position);
        }
        //红包
        bundle.putString("from","rob");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //倒计时结束前屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Returns true for every key. Back closes the screen only after the countdown or in
        // sendrecord mode, the volume keys change the music stream and show the system volume UI,
        // and other keys get no default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (canBack){
                    finish();
                }
                if (from.equals("sendrecord")){
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                break;
        }
        return true;
    }

    /**
     * Receives every reply and failure forwarded by the network callbacks, so parsing and view
     * updates run on the thread that created the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen is gone is dropped.
            if (isDestroyed()) {
                return;
            }
            // The codes are: 1 failure, 2 detail, 3 comments, 4 amount, 5 like, 6 sent comment.
            // Every case except 3 closes the progress dialog.
            switch (msg.what) {
                case 1:
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(RobRedActivity.this);
                    break;
                case 2:
                    DialogFragmentHelper.dismissDialog();
                    parseDetailData((String) msg.obj);
                    break;
                case 3:
                    parseData((String) msg.obj);
                    break;
                case 4:
                    DialogFragmentHelper.dismissDialog();
                    parseMoneyData((String) msg.obj);
                    // The detail is requested after every amount reply, even one with an error
                    // status; only a failure (1) skips it.
                    getAllDetailData();
                    break;
                case 5:
                    DialogFragmentHelper.dismissDialog();
                    parseLikeData((String) msg.obj);
                    break;
                case 6:
                    DialogFragmentHelper.dismissDialog();
                    parseSendData((String) msg.obj);
            }
        }
    };
}
