/*
 * Lets the user compose a paid video red packet: enter text, pick one short video, enter a packet
 * count, set match criteria, then publish and pay. Picking a video extracts a cover frame in the
 * background. Publishing saves a local draft, uploads the cover and video, posts the encrypted
 * packet to the server and hands the returned order to the WeChat pay SDK. Background results come
 * back through two Handlers: handler for upload and payment, and handlers for cover extraction.
 * Shared state lives in silverBean, the path and flag fields, and the "wanmi" preferences, which
 * onResume reads to clear the form after a payment or to reload a saved draft.
 */
package com.h916904335.mvh.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RedPagBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.dao.RedPagAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.helper.OSSUploadHelper;
import com.h916904335.mvh.interf.INumberChangeInter;
import com.h916904335.mvh.interf.UploadListener;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.PlayVideoActivity;
import com.h916904335.mvh.ui.activity.PreciseMatchActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.MyImageTask;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SilverRedFragment extends BaseFragment implements TextWatcher {

    @InjectView(R.id.fragment_silver_et_contents)EditText contents;
    @InjectView(R.id.fragment_silver_iv_addVideo)ImageView addVideo;
    @InjectView(R.id.fragment_silver_et_redCounts)EditText redCounts;
    @InjectView(R.id.fragment_silver_tv_allMoney)TextView allMoney;
    @InjectView(R.id.fragment_silver_tv_isSet)TextView isSet;
    @InjectView(R.id.fragment_silver_rl_precise)LinearLayout lPrecise;
    @InjectView(R.id.fragment_silver_bt_publish)Button publish;
    @InjectView(R.id.fragment_silver_iv_videoTag)ImageView videoTag;
    @InjectView(R.id.fragment_silver_tv_wordNum)TextView wordNum;

    /**
     * Login token, read from preferences on every onResume and passed to the upload helper;
     * uploadInternet reads its own copy again.
     */
    private String token;
    /**
     * Local paths of the chosen video and its cover frame; after a draft reload they come from the
     * stored JSON instead.
     */
    private String videoPath = null;
    private String picPath = null;
    /**
     * True once a cover is shown, meaning a video is chosen. Publish requires it, and with it set
     * a tap on the thumbnail opens the preview instead of the picker.
     */
    private boolean setPic = false;

    /**
     * Packet data built up across the screen: user and location in initViews, match fields from
     * the match screen, and text, money and URLs at publish time. Nulled in onDestroy.
     */
    private RedPagBean silverBean = null;
    private SharedPreferences wmPref = null;

    /**
     * One soft-keyboard flag shared by both text fields, so a tap on one field after opening the
     * keyboard from the other hides it.
     */
    private boolean isOpen = false;
    /**
     * When true, publishing stores no further draft. It is set on draft reload and by every
     * message to handler, and cleared when a paid form is reset.
     */
    private boolean fromDb = false;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int SILVER_PREVIEW = 1008;
    private static final int SELECT_VID = 1006;
    private static final int TAKE_VID = 1007;
    private static final int SILVER_MATCH = 1009;

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    @Override
    public int getLayoutID() {
        return R.layout.fragment_silver_red;
    }

    /**
     * Creates the bean with the app version from the "data" preferences (null if unset) before
     * getDateDb fills in the user and location, so the bean exists before any click can use it.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        SharedPreferences sh = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String v = sh.getString("versionName", null);
        silverBean = new RedPagBean(2, v);

        getDateDb();
    }

    /**
     * Copies the stored address and coordinates from row 1 of DBAdapter and the user id (0 if
     * unset) into silverBean. It also keeps the "wanmi" preferences in wmPref, which pay later
     * writes to.
     */
    private void getDateDb(){
        DBAdapter db;
        db = new DBAdapter(getActivity());
        db.open();

        Cursor cursor = db.getContact(1);

        wmPref = getActivity().
                getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        silverBean.setUserId(wmPref.getInt("userId", 0));

        String s = cursor.getString(cursor.getColumnIndex("address"));
        silverBean.setAddress(s);

        double d = cursor.getDouble(cursor.getColumnIndex("lat"));
        silverBean.setLat(d);
        double l = cursor.getDouble(cursor.getColumnIndex("lng"));
        silverBean.setLng(l);

        cursor.close();
        db.close();
    }

    /**
     * The null checks skip binding when the views are absent. One watcher serves both fields, so
     * onTextChanged refreshes the total and the word count whichever field changes.
     */
    @Override
    public void registerListener() {
        if (redCounts != null){
            redCounts.addTextChangedListener(this);
            redCounts.setOnClickListener(this);
        }
        if (contents != null){
            contents.setOnClickListener(this);
            contents.addTextChangedListener(this);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewsClick(View view) {

    }

    /**
     * Injects the views into the view returned by the base class before any code reads the bound
     * fields; onDestroyView resets them again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this,view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * One click handler for all five clickable views, dispatched by view id. The text fields
     * toggle the keyboard through isOpen. The thumbnail hides the keyboard and then previews the
     * chosen video or opens the picker. The match row opens the match screen for SILVER_MATCH, and
     * the button validates and publishes.
     */
    @Override
    @OnClick({R.id.fragment_silver_et_contents,R.id.fragment_silver_iv_addVideo,
            R.id.fragment_silver_et_redCounts,R.id.fragment_silver_rl_precise,
            R.id.fragment_silver_bt_publish})
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()){
            case R.id.fragment_silver_et_contents:
                if (isOpen) {
                    imm.hideSoftInputFromWindow(contents.getWindowToken(), 0);
                    isOpen = false;
                }else{
                    imm.showSoftInput(contents,InputMethodManager.SHOW_FORCED);
                    isOpen = true;
                }
                break;
            case R.id.fragment_silver_iv_addVideo:
                imm.hideSoftInputFromWindow(addVideo.getWindowToken(), 0);
                // With a video chosen, PlayVideoActivity gets its path and the "silver" tag. A
                // returned code 3, handled in onActivityResult, clears the choice.
                if(setPic){
                    Intent intent = new Intent(getActivity(),PlayVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", videoPath);
                    bundle.putString("from","silver");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SILVER_PREVIEW);
                }else{
                    selectVideos();
                }
                break;
            case R.id.fragment_silver_et_redCounts:
                if (isOpen){
                    imm.hideSoftInputFromWindow(redCounts.getWindowToken(),0);
                    isOpen = false;
                }else {
                    imm.showSoftInput(redCounts,InputMethodManager.SHOW_FORCED);
                    isOpen = true;
                }
                break;
            case R.id.fragment_silver_rl_precise:
                Intent in = new Intent(getActivity(),PreciseMatchActivity.class);
                startActivityForResult(in,SILVER_MATCH);
                break;
            case R.id.fragment_silver_bt_publish:
                checkAndPublish();
                break;
        }
    }

    /**
     * TipsUtils.checkRedPag receives the text, the count text and the length of the match label.
     * Results 1, 2 and 4 each show their own prompt; any other result goes on to the video and
     * count checks.
     */
    private void checkAndPublish(){
        String text = contents.getText().toString();
        String countText = redCounts.getText().toString();
        int matchLabelLen = isSet.getText().toString().length();
        int result;

        result = TipsUtils.checkRedPag(text, 1, countText, matchLabelLen);
        switch (result){
            case 1:
                TipsUtils.showToast(getActivity(),
                        getResources().getString(R.string.input_text));
                break;
            case 2:
                TipsUtils.showToast(getActivity(), getResources().getString(R.string.input_count));
                break;
            case 4:
                TipsUtils.showToast(getActivity(), getResources().getString(R.string.set_match));
                break;

            default:
                // Once a video is chosen, the count must be a multiple of 5: 15 passes, while 12
                // shows the prompt and refocuses the count field. Publishing starts only after the
                // confirm button in the dialog.
                if (setPic){
                    int co = Integer.parseInt(countText);
                    if (co%5 != 0){
                        TipsUtils.showToast(getActivity(), getResources().getString(R.string.input_five));
                        redCounts.requestFocus();
                        break;
                    }

                    DialogFragmentHelper.showSureTipDialog(getFragmentManager() ,getString(R.string.sure_to_send) ,true,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_sure_tv_sure:
                                    DialogFragmentHelper.dismissDialog();
                                    publishSilver();
                                    break;
                                case R.id.dialog_sure_tv_cancel:
                                    DialogFragmentHelper.dismissDialog();
                                    break;
                            }
                        }
                    });

                }else{
                    TipsUtils.showToast(getActivity(), getResources().getString(R.string.choice_video));
                }
                break;
        }
    }

    /**
     * Keeps the progress dialog up until handler receives a result. Money is stored in hundredths
     * of the shown total, so a total of "2.0" becomes 200; the int cast truncates any remainder.
     */
    private void publishSilver(){
        DialogFragmentHelper.showProgress(getFragmentManager(),"");
        silverBean.setSilverContent(contents.getText().toString());
        silverBean.setMoney((int)(Double.parseDouble(allMoney.getText().toString())*100));
        silverBean.setNumber(Integer.parseInt(redCounts.getText().toString()));
        Map<String,String> myPaths = new HashMap<>();
        myPaths.put("pic",picPath);
        myPaths.put("vid",videoPath);
        // A first publish saves a draft with the local paths. After a handler message or a
        // reloaded draft, fromDb is true and no copy is added.
        if (!fromDb)
        insertIntoDb();
        // Uploads both files under the "silver" category, using the token from onResume. In the
        // map callback, any failed file sends message 1. Otherwise the returned keys become full
        // URLs through Tools.appendUrl, and the bean is converted to JSON with type 2 and posted.
        OSSUploadHelper.getInstance(token,"silver").setDatas(myPaths, new UploadListener() {
            @Override
            public void onUploadComplete(Map<String, String> sucData, List<String> falData) {
                if (falData.size() > 0) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                String[] keys = new String[sucData.size()];
                keys[0] = sucData.get("pic");
                keys[1] = sucData.get("vid");
                silverBean.setSilverImgUrl(Tools.appendUrl(sucData.get("pic")));
                silverBean.setSilverVideoUrl(Tools.appendUrl(sucData.get("vid")));

                JSONObject json = JsonUtils.stringToJson(silverBean, 2);
                uploadInternet(json);
            }

            @Override
            public void onUploadComplete(List<String> sucData, List<String> falData) {

            }
        }, new INumberChangeInter() {
            @Override
            public void onNumberChange(int num) {
                Log.i("<<<num","><<>"+num);
            }
        });
    }

    /**
     * Saves the draft as JSON text (content, videoImgUrl, videoUrl) under type 2 in RedPagAdapter;
     * getHisFromDb reads these same keys back. On a JSONException the keys put so far are kept and
     * the row is still inserted.
     */
    private void insertIntoDb(){
        JSONObject object1 = new JSONObject();
        try {
            object1.put("content", silverBean.getSilverContent());
            object1.put("videoImgUrl", picPath);
            object1.put("videoUrl",videoPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RedPagAdapter dbAdapter = new RedPagAdapter(getActivity());
        dbAdapter.open();

        long a = dbAdapter.insertContact(2, object1.toString());
        Log.i("<<<silver db", "<><<>>>" + a);
        dbAdapter.close();
    }

    /**
     * Runs each time the fragment resumes and reacts to flags stored in "wanmi". isPay with
     * payType 1 clears the whole form and resets isPay, so the clearing happens once. type 2
     * reloads the draft stored under pagId and resets type to -1.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("<<<silver fragment","in the resume");
        SharedPreferences wanMi = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        token = wanMi.getString("_token",null);
        boolean isPay = wanMi.getBoolean("isPay", false);
        int type = wanMi.getInt("type", -1);
        int id = wanMi.getInt("pagId", -1);
        int payType = wanMi.getInt("payType",-1);

        // clear the form once a payment for this kind of red packet went through
        if (isPay && payType == 1){
            wanMi.edit().putBoolean("isPay", false).commit();
            picPath = null;
            videoPath = null;
            contents.setText("");
            redCounts.setText("");
            allMoney.setText("0");
            addVideo.setImageResource(R.mipmap.silver_add_video);
            videoTag.setVisibility(View.GONE);
            setPic = false;
            isSet.setText(getString(R.string.not_set));
            fromDb = false;
        }

        if (type != -1 && type == 2){
            wanMi.edit().putInt("type", -1).commit();
            getHisFromDb(id);
        }
    }

    /**
     * Restores the text and the local video and cover paths from the draft row with this id, then
     * shows the cover. fromDb is set first, so publishing this draft does not store it again. A
     * JSONException keeps whatever was set before the failing key.
     */
    private void getHisFromDb(int id){
        fromDb = true;
        RedPagAdapter redPagAdapter = new RedPagAdapter(getActivity());
        redPagAdapter.open();
        Cursor cursor = redPagAdapter.getIdContact(id);
        String re = cursor.getString(cursor.getColumnIndex("content"));
        cursor.close();
        redPagAdapter.close();
        try {
            JSONObject object = new JSONObject(re);
            contents.setText("");
            contents.setText(object.getString("content"));
            videoPath = object.getString("videoUrl");
            picPath = object.getString("videoImgUrl");
            setPics();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the bean's JSON with Tools.encrypt and posts it as "wmBarbieVO" along with the
     * token. Neither callback touches views; each only posts a message to handler, 2 for failure
     * and 3 carrying the response body.
     */
    private void uploadInternet(JSONObject object){
        String token = getActivity().getSharedPreferences("wanmi",Context.MODE_PRIVATE).
                getString("_token",null);
        String encode = Tools.encrypt(object.toString());
        OkHttpUtils.post().url(ApiHelper.sendPagApi()).addParams("wmBarbieVO",encode)
                .addParams("_token",token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                handler.sendEmptyMessage(2);
                Log.i("<<silver", e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Message message = new Message();
                message.what = 3;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Runs on the thread that created it. Every message ends the progress shown in publishSilver
     * and sets fromDb, so a later publish saves no further draft. Message 1 is a failed upload, 2
     * a failed request, and 3 a server reply passed to pay.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fromDb = true;
            switch (msg.what){
                case 1:
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(getActivity(),getString(R.string.upload_defeat));
                    break;
                case 2:
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(getActivity());
                    break;
                case 3:
                    DialogFragmentHelper.dismissDialog();
                    pay((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Parses the server reply. Status 1000 builds a WeChat PayReq from the data object, stores
     * barbieId and sends the request; status 1111 calls authOut; any other status shows the
     * server's message. A JSONException only prints its trace, so a malformed reply shows nothing.
     */
    private void pay(String re){
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
        api.registerApp(WX_APP_ID);
        PayReq request = null;
        try {
            JSONObject object = new JSONObject(re);
            int status = object.getInt("status");
            if (status == 1000)
            {
                JSONObject object1 = object.getJSONObject("data");
                request = new PayReq();
                request.appId = WX_APP_ID;
                request.partnerId = object1.getString("mch_id");
                request.prepayId= object1.getString("prepay_id");
                // Fixed package value the WeChat SDK expects for app payments.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = object1.getString("nonce_str");
                request.timeStamp= object1.getString("timeStamp");
                request.sign= object1.getString("sign_new");

                String barbieId = object1.getString("barbieId");
                SharedPreferences.Editor edit = wmPref.edit();
                // wmPref is set in getDateDb, so this write relies on initViews having run.
                edit.putString("barbieId", barbieId);
                edit.commit();

                api.sendReq(request);
            }else if (status == 1111){
                authOut();
            }else {
                TipsUtils.showToast(getActivity(), object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called for edits in either field. The total is the count times 0.2 through TipsUtils.mul, so
     * a count of 10 gives 2, and it is recomputed only while the count is not empty. The counter
     * shows the characters used out of 800, for example "35/800".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String temp = redCounts.getText().toString();
        if (! TextUtils.isEmpty(temp)) {
            String co = redCounts.getText().toString();
            if (!co.isEmpty()) {
                allMoney.setText(TipsUtils.mul(co, "0.2", 1));
            } else {
                allMoney.setText("0");
            }
        }
            String words = contents.getText().toString();
            wordNum.setText(words.length() + "/800");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Opens the gallery limited to one video of at most 12 seconds, with recording also capped at
     * 12 seconds. The choice returns as SELECT_VID.
     */
    public void selectVideos(){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)

                .videoMaxSecond(12)
                .recordVideoSecond(12)
                .forResult(SELECT_VID);

    }

    /**
     * Ignores any result other than RESULT_OK, so cancelling a screen keeps the current choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_VID:
                    // 视频
                    List<LocalMedia> uris = PictureSelector.obtainMultipleResult(data);
                    // An empty selection leaves the earlier video in place. Otherwise the first
                    // path is kept and getFirst extracts its cover.
                    if (uris == null || uris.size() <= 0)
                        break;
                    videoPath = uris.get(0).getPath();
                    getFirst(videoPath);
                    break;
                // This result carries both the video and the cover path, so the cover is shown
                // directly.
                case TAKE_VID:
                    if (data != null) {
                        videoPath = data.getStringExtra("video");
                        picPath = data.getStringExtra("pic");
                        setPics();
                    }
                    break;
                case SILVER_MATCH:
                    // Copies only the match fields from the returned bean, keeping the user,
                    // location and content already in silverBean. The label text changes too, and
                    // its length is what checkAndPublish passes to checkRedPag.
                    RedPagBean object = (RedPagBean) data.getSerializableExtra("redPag");
                    if (object != null) {
                        silverBean.setMatchLng(object.getMatchLng());
                        silverBean.setMatchLat(object.getMatchLat());
                        silverBean.setMatchAge(object.getMatchAge());
                        silverBean.setMatchAddress(object.getMatchAddress());
                        silverBean.setMatchInterest(object.getMatchInterest());
                        silverBean.setMatchProfess(object.getMatchProfess());
                        silverBean.setMatchSex(object.getMatchSex());
                        silverBean.setMatchArea(object.getMatchArea());
                        silverBean.setMathUrl(object.getMathUrl());
                        silverBean.setMathBtTitle(object.getMathBtTitle());

                        isSet.setText(getResources().getText(R.string.has_set));
                    }
                    break;
                case SILVER_PREVIEW:
                    if (data != null) {
                        // Code 3 from the preview screen clears the thumbnail and setPic, so
                        // publish asks for a video again; videoPath itself stays until the next
                        // pick.
                        int code = data.getIntExtra("code",0);
                        if (code == 3){
                            addVideo.setImageResource(R.mipmap.silver_add_video);
                            videoTag.setVisibility(View.GONE);
                            setPic = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs MyImageTask behind a progress dialog to produce a cover image for the video. picPath is
     * set in the callback, and the UI update goes through handlers, which also dismisses the
     * progress.
     */
    private void getFirst(String videoPath){
        DialogFragmentHelper.showProgress(getFragmentManager(),"");
        MyImageTask mTask = new MyImageTask(videoPath,getActivity());
        mTask.setOnDataFinishedListener(new MyImageTask.OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(String data) {
                picPath = data;
                handlers.sendEmptyMessage(1);

            }

            @Override
            public void onDataFailed() {
                handlers.sendEmptyMessage(2);
                Log.i("<<CUSTOM","get first defeat");
            }
        });
        mTask.execute();

    }

    /**
     * Loads the cover into the thumbnail with Glide and marks a video as chosen. The picker,
     * recorder and draft paths all end here.
     */
    private void setPics(){

        Glide.with(getActivity()).load(picPath).into(addVideo);

        setPic = true;
        videoTag.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the getFirst progress for both outcomes: 1 shows the cover, 2 shows a failure
     * toast.
     */
    Handler handlers = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogFragmentHelper.dismissDialog();
            switch (msg.what){
                case 1:
                    setPics();
                    break;
                case 2:
                    TipsUtils.showToast(getActivity(),getString(R.string.do_it_defeat));
                    break;
            }
        }
    };

    /**
     * silverBean is rebuilt in initViews, so clearing it here drops the packet data along with the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        silverBean = null;
    }
}
