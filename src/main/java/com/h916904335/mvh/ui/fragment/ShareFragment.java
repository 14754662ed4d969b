/*
 * Drives the share tab, which shows a banner of server images chosen by the user's address code,
 * sends an invite link to WeChat, and opens the agency-application and QR screens. The shop row
 * first asks the server for the application status and then opens the shop application, opens the
 * VIP screen, or shows a pending label. Both network requests post their outcome to the handler as
 * message codes: 1 and 2 for banner failure and reply, 3 and 4 for status failure and reply.
 * Parsing and view updates therefore run from handleMessage, not inside the HTTP callbacks. The
 * token and user id are read from the "wanmi" preferences in initViews and read again on every
 * onResume.
 */
package com.h916904335.mvh.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.ApplyActivity;
import com.h916904335.mvh.ui.activity.ApplyShopActivity;
import com.h916904335.mvh.ui.activity.GoldPreviewActivity;
import com.h916904335.mvh.ui.activity.QrActivity;
import com.h916904335.mvh.ui.activity.VipActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment implements OnBannerListener {

    private RelativeLayout inviteFriend, applyAgency, shareFriend, applyShop;
    private Banner scroll;
    private Button createQr;
    private TextView shop;
    /**
     * Holds one image URL per banner entry. list_title holds each entry's link target rather than
     * a title, and my_titles holds one empty string per entry to fill the banner's title slots.
     */
    private ArrayList<String> list_path = new ArrayList<>();
    private ArrayList<String> list_title = new ArrayList<>();
    private ArrayList<String> my_titles = new ArrayList<>();
    /**
     * Request code used when opening the shop application. onActivityResult only passes results to
     * super.
     */
    private static final int APPLY_SHOP = 12345;
    private String token;
    /**
     * Stays false until the banner request gets any reply or fails. Until then, tapping the shop
     * row sends nothing.
     */
    private boolean canClick = false;
    private String userId;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_share;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        createQr = (Button) findView(R.id.fragment_share_bt_createQr);
        inviteFriend = (RelativeLayout) findView(R.id.fragment_share_rl_inviteFriend);
        applyAgency = (RelativeLayout) findView(R.id.fragment_share_rl_applyAgency);
        shareFriend = (RelativeLayout) findView(R.id.fragment_share_rl_shareFriend);
        shop = (TextView) findView(R.id.fragment_share_tv_shop);
        applyShop = (RelativeLayout) findView(R.id.fragment_share_rl_applyShop);
        scroll = (Banner) findView(R.id.fragment_share_bn_scroll);
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        // The token is null if none was ever stored, and it is sent as-is with both requests.
        token = sharedPreferences.getString("_token", null);
        // Kept as a string because it is encrypted into the share link. It becomes "0" when no id
        // is stored.
        userId = "" + sharedPreferences.getInt("userId", 0);
        initMyData();
    }


    //对轮播图的操作
    private void initMyData() {

        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        //获取自己的地址code
        Cursor cursor = db.getContact(1);
        // The address code from record 1 is sent in the request's limit field, which lets the
        // server pick banners for the user's area.
        int adCode = cursor.getInt(cursor
                .getColumnIndex("addresscode"));
        cursor.close();
        db.close();

        //轮播图
        RequestBean advReq = new RequestBean(getActivity(), 19);
        advReq.setLimit(adCode);
        // The request bean is serialised to JSON, passed through Tools.encrypt, and posted as the
        // "imageVo" parameter together with the token.
        String whole = JsonUtils.JsonToString(advReq);
        String desString = Tools.encrypt(whole);
        OkHttpUtils.post()
                .url(ApiHelper.getAdPicture())
                .addParams("imageVo", desString)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<share", "onError: " + e.getMessage());
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        // The raw reply is wrapped as message 2 so that parsePhotoData runs from
                        // the handler.
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
    }


    private void parsePhotoData(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // A status of 1000 carries the banner array and 1111 leads to authOut. Any other
            // status shows the server's message as a toast. A reply that is not JSON or lacks a
            // field is only logged.
            if (result.getInt("status") == 1000) {
                //获取轮播图
                JSONArray data = result.getJSONArray("data");

                ArrayList<String> paths = new ArrayList<>();
                ArrayList<String> links = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    String list_location = json.getString("imageUrl");
                    paths.add(list_location);
                    String link = json.getString("imageLink");
                    links.add(link);
                    // One empty title is added per image so that the title list has the same
                    // length as the image list.
                    titles.add("");
                }

                //添加数据到列表
                list_path.addAll(paths);
                list_title.addAll(links);
                my_titles.addAll(titles);

                // The banner is only configured and started when at least one image came back. An
                // empty data array leaves it untouched.
                if (list_path.size() != 0 && my_titles.size() != 0) {
                    //展示
                    initScroll();
                }
            } else if (result.getInt("status") == 1111) {
                authOut();
            } else {
                TipsUtils.showToast(getContext(), result.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initScroll() {
        scroll.setBannerStyle(1); //设置banner样式
        scroll.setImageLoader(new ScrollLoader());   //设置图片加载器
        scroll.setImages(list_path);    //设置图片网址或地址的集合
        scroll.setBannerAnimation(Transformer.Default);   //设置banner动画效果
        scroll.setBannerTitles(my_titles);   //设置标题集合（当banner样式有显示title时）
        scroll.setDelayTime(3000);     //设置轮播时间
        scroll.isAutoPlay(true);    //设置是否自动轮播（不设置则默认自动）
        scroll.setIndicatorGravity(7);    //设置指示器的位置（居中，左或右）
        scroll.setOnBannerListener(this)   //设置轮播图的监听
                .start();   //轮播图的开始方法（必须使用，否则轮播图不会显示）
    }


    //定义轮播图加载器
    class ScrollLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The path is cast to String because the banner was given list_path. The default
            // banner background serves as both placeholder and error image.
            RequestOptions options = new RequestOptions().error(R.mipmap.share_banner_bg)
                    .placeholder(R.mipmap.share_banner_bg).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(context).load((String) path).apply(options).into(imageView);
        }

    }

    @Override
    public void registerListener() {
        createQr.setOnClickListener(this);
        inviteFriend.setOnClickListener(this);
        applyAgency.setOnClickListener(this);
        shareFriend.setOnClickListener(this);
        applyShop.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }


    @Override
    public void viewsClick(View view) {

        switch (view.getId()) {
            case R.id.fragment_share_rl_inviteFriend:
                // isFastClick drops rapid repeat taps. Inviting uses flag 2, which sends to a chat
                // session, and sharing uses flag 1, which posts to the timeline.
                if (!TipsUtils.isFastClick()) {
                    shareToFriend(2);
                }

                break;
            case R.id.fragment_share_rl_shareFriend:
                if (!TipsUtils.isFastClick()) {
                    shareToFriend(1);
                }
                break;
            case R.id.fragment_share_rl_applyAgency:
                if (!TipsUtils.isFastClick()) {
                    Intent goApply = new Intent(getContext(), ApplyActivity.class);
                    startActivity(goApply);
                }
                break;
            case R.id.fragment_share_rl_applyShop:
                //请求服务器
                getStatus();
                break;
            case R.id.fragment_share_bt_createQr:
                Intent goLocate = new Intent(getActivity(), QrActivity.class);
                // Opened with request code 123. onActivityResult only forwards the result to
                // super.
                startActivityForResult(goLocate, 123);
                break;
        }
    }

    private void getStatus() {
        //判断当前的状态
        if (!TipsUtils.isFastClicked()&&canClick){
            RequestBean statusReq = new RequestBean(getActivity(), 0);
            String whole = JsonUtils.JsonToString(statusReq);
            String desString = Tools.encrypt(whole);
            OkHttpUtils.post()
                    .url(ApiHelper.getApplyStatus())
                    .addParams("apiVo", desString)
                    .addParams("_token", token)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.e("<<<share", "onError: " + e.getMessage());
                            // A failed status request is reported as message 3, which shows a
                            // toast and sets the shop label to the closed text.
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onResponse(String response) {
                            Message msg = new Message();
                            msg.obj = response;
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    private void parseStatusData(String response){
        try {
            JSONObject result = new JSONObject(response);
            if (result.getInt("status") == 1000) {
                // data 1 opens the shop application for a result, and data 2 opens the VIP screen
                // with the reply's message passed as "dayNum". Any other value sets the label to
                // the checking text. A status other than 1000 changes nothing.
                int data = result.getInt("data");
                if (data==1){
                    Intent goShop = new Intent(getActivity(), ApplyShopActivity.class);
                    startActivityForResult(goShop, APPLY_SHOP);
                }else if (data==2){
                    Intent goVip = new Intent(getActivity(), VipActivity.class);
                    goVip.putExtra("dayNum", result.getString("message"));
                    startActivity(goVip);
                }else {
                    shop.setText(getResources().getString(R.string.is_checking));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply, or one missing "status" or "data", sets the shop label to the
            // closed text.
            shop.setText(getResources().getString(R.string.apply_close));
        }

    }

    //发送消息到微信
    private void shareToFriend(int flag) {
        IWXAPI mApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        mApi.registerApp("YOUR_WX_APP_ID");
        // When WeChat is not installed, no request is built and a toast says so instead.
        if (mApi != null && mApi.isWXAppInstalled()) {
            //初始化一个WXWebpageObject，填写分享的url
            WXWebpageObject webpage = new WXWebpageObject();
            // The user id is encrypted with Tools.encrypt before being put into the link's wx_id
            // parameter, so the id is not sent as plain text.
            webpage.webpageUrl = "http://share.example/wxRegiester2Web?wx_id="
                    + Tools.encrypt(userId);
            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = getString(R.string.share_title);
            msg.description = getString(R.string.share_description);
            msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.wx_share_head));

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "webpage";
            //对应朋友圈或者好友
            if (flag == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            mApi.sendReq(req);
        } else {
            TipsUtils.showToast(getActivity(), getResources().getString(R.string.wx_not_install));
        }
    }


    //轮播图的监听方法
    @Override
    public void OnBannerClick(int position) {
        Intent intent = new Intent(getActivity(), GoldPreviewActivity.class);
        intent.putExtra("from", 6000);
        // The banner position is checked against list_title, which holds the link targets. A
        // position past its end opens nothing, for example position 3 when only 3 links exist.
        if (list_title.size() >= position + 1) {
            intent.putExtra("picUrl", list_title.get(position));
            startActivity(intent);
        }
    }

    //处理接收到的数据
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Either outcome of the banner request, failure here or reply in case 2,
                    // enables the shop row.
                    canClick = true;
                    TipsUtils.showToast(getActivity());
                    break;
                case 2:
                    canClick = true;
                    // The reply text travels in msg.obj, as set by the banner callback.
                    parsePhotoData((String) msg.obj);
                    break;
                case 3:
                    TipsUtils.showToast(getActivity());
                    shop.setText(getResources().getString(R.string.apply_close));
                    break;
                case 4:
                    // parseStatusData may start another activity, which is why it runs here and
                    // not inside the HTTP callback.
                    parseStatusData((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("<<", "in the hidden" + hidden);
    }

    @Override
    public void onResume() {
        Log.i("<<<share", "in the resume");
        super.onResume();

        // The token and user id are read again on every resume, so later status requests and share
        // links use the values stored most recently, for example after a new login.
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("_token", null);
        userId = "" + sharedPreferences.getInt("userId", 0);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
