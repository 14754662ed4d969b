/*
 * Builds and publishes a common red packet: the user writes text, picks pictures, enters a packet
 * count and match settings, then pays. checkAndPay validates the form and opens a confirm dialog
 * whose buttons come back through viewsClick. publishRed then saves a draft row, uploads the
 * pictures through OSSUploadHelper, and posts the encrypted bean to the send API. pay starts a
 * WeChat payment from the reply. Upload and network callbacks only post codes to the handler,
 * which updates the dialogs and the grid, and onResume reads one-shot flags from the "wanmi"
 * preferences to clear the form after payment or refill it from a saved draft.
 */
package com.h916904335.mvh.ui.fragment;

import android.app.ProgressDialog;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.RedPicturesAdapter;
import com.h916904335.mvh.bean.RedPagBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.dao.RedPagAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.helper.OSSUploadHelper;
import com.h916904335.mvh.interf.INumberChangeInter;
import com.h916904335.mvh.interf.UploadListener;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.ImagePreviewActivity;
import com.h916904335.mvh.ui.activity.PreciseMatchActivity;
import com.h916904335.mvh.utils.JsonUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 发普通红包fragment
 */
public class CommonRedFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Request codes passed to startActivityForResult and forResult, matched in onActivityResult to
     * tell the picture selector, match settings and preview results apart.
     */
    private static final int SELECT_PIC = 1001;
    private static final int PRECISE_MATCH = 1002;
    private static final int PREVIEW_CODE = 1003;
    private LinearLayout precise;
    private Button publish;
    private GridView pictures;
    /**
     * Local picture paths shown by the grid; while fewer than nine real paths are held, the string
     * "addPicture" follows them as the cell that opens the selector, so code that counts or sends
     * pictures removes or subtracts it first.
     */
    private List<String> imagePaths = new ArrayList<>();
    private RedPicturesAdapter gridAdapter;
    private EditText content;
    private EditText counts;
    private TextView allMoney;
    private TextView isSet;
    private TextView wordsNum;
    private ProgressDialog progressDialog;
    /**
     * Filled step by step: location in getDateDb, match fields in onActivityResult, and money,
     * count, text and image URLs in publishRed; set to null in onDestroy.
     */
    private RedPagBean commonBean = null;//发红包所需的bean对象
    private DBAdapter dbAdapter = null;
    private SharedPreferences wmPref = null;//红包相关信息的配置文件
    private String token;
    /**
     * Shared by both edit fields, so a tap flips the keyboard according to the last tap on either
     * field, not according to which field has focus.
     */
    private boolean isOpen = false;//软键盘状态， true:开启；false：关闭
    /**
     * Set by getHisFromDb and by every handler message; while true, publishRed skips saving a new
     * draft row, and only a finished WeChat payment seen in onResume resets it.
     */
    private boolean fromDb = false;//数据是否来自数据库


    @Override
    public int getLayoutID() {
        return R.layout.fragment_common_red;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // May be null if "versionName" was never stored; it is passed into the new bean together
        // with 0.
        String versionName = getContext().getSharedPreferences("data", Context.MODE_PRIVATE).getString("versionName", null);
        precise = (LinearLayout) findView(R.id.fragment_common_rl_precise);
        publish = (Button) findView(R.id.fragment_common_bt_publish);
        pictures = (GridView) findView(R.id.fragment_common_gv_pictures);
        content = (EditText) findView(R.id.fragment_common_ed_content);
        counts = (EditText) findView(R.id.fragment_common_et_count);
        allMoney = (TextView) findView(R.id.fragment_common_tv_allMoney);
        isSet = (TextView) findView(R.id.fragment_common_tv_isSet);
        wordsNum = (TextView) findView(R.id.fragment_common_tv_wordNum);

        commonBean = new RedPagBean(0,versionName);
        dbAdapter = new DBAdapter(getActivity());

        // Removing before adding keeps a single marker even if initViews runs again on this same
        // list when the view is rebuilt.
        imagePaths.remove("addPicture");
        imagePaths.add("addPicture");
        gridAdapter = new RedPicturesAdapter(imagePaths, getActivity());
        pictures.setAdapter(gridAdapter);
        // Location is read once here, so later changes to the DBAdapter row are only seen when the
        // views are built again.
        getDateDb();
    }

    /**
     * Copies the user id from the "wanmi" preferences (0 when absent) and the address, latitude
     * and longitude columns of DBAdapter row 1 into commonBean; the cursor and adapter are closed
     * before returning, and wmPref set here is later used by pay.
     */
    private void getDateDb() {
        dbAdapter.open();
        Cursor allContacts = dbAdapter.getContact(1);
        wmPref = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        commonBean.setUserId(wmPref.getInt("userId", 0));
        String address = allContacts.getString(allContacts.getColumnIndex("address"));
        commonBean.setAddress(address);
        double lat = allContacts.getDouble(allContacts.getColumnIndex("lat"));
        commonBean.setLat(lat);
        double lng = allContacts.getDouble(allContacts.getColumnIndex("lng"));
        commonBean.setLng(lng);
        allContacts.close();
        dbAdapter.close();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clicks on the match row, the publish button and both edit fields go to viewsClick; both
     * fields also share this fragment as TextWatcher, so an edit in either one recomputes the
     * total and the word counter.
     */
    @Override
    public void registerListener() {
        if (precise != null) {
            setOnclick(precise);
        }
        if (publish != null) {
            setOnclick(publish);
        }
        if (pictures != null) {
            pictures.setOnItemClickListener(this);
        }
        if (counts != null) {
            counts.addTextChangedListener(this);
            counts.setOnClickListener(this);
        }
        if (content != null) {
            content.setOnClickListener(this);
            content.addTextChangedListener(this);
        }

    }

    @Override
    public void initData() {
    }

    @Override
    public void viewsClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            // These ids belong to the confirm dialog that checkAndPay opens with this fragment as
            // listener, so its buttons arrive here.
            case R.id.dialog_sure_tv_sure:
                DialogFragmentHelper.dismissDialog();
                // The confirm dialog is dismissed before publishRed shows the upload progress
                // dialog.
                publishRed();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
            //普通红包内容
            case R.id.fragment_common_ed_content:
                if (isOpen) {
                    imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                    isOpen = false;
                } else {
                    imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
                    isOpen = true;
                }
                break;
            //红包个数
            case R.id.fragment_common_et_count:
                if (isOpen) {
                    imm.hideSoftInputFromWindow(counts.getWindowToken(), 0);
                    isOpen = false;
                } else {
                    imm.showSoftInput(counts, InputMethodManager.SHOW_FORCED);
                    isOpen = true;
                }
                break;
            //点击精准匹配
            case R.id.fragment_common_rl_precise:
                // The result, a RedPagBean under "redPag", is copied into commonBean by
                // onActivityResult.
                Intent in = new Intent(getActivity(), PreciseMatchActivity.class);
                startActivityForResult(in, PRECISE_MATCH);
                break;
            //点击发布按钮
            case R.id.fragment_common_bt_publish:
                checkAndPay();
                break;
            default:
                break;
        }
    }

    /**
     * 点击了发布红包
     */
    public void publishRed() {
        // Runs only after the confirm dialog; checkAndPay has already parsed the count and
        // required it to be a multiple of ten.
        progressDialog = new ProgressDialog(getActivity());
        // The "addPicture" placeholder is dropped here so it is neither uploaded nor counted in
        // the progress total; until the upload is over imagePaths holds only real picture paths.
        if (imagePaths.contains("addPicture")) {
            imagePaths.remove("addPicture");
        }
        // The shown total is multiplied by 100 and cut to int, e.g. "3.0" gives 300.
        commonBean.setMoney((int) (Double.parseDouble(allMoney.getText().toString()) * 100));
        commonBean.setNumber(Integer.parseInt(counts.getText().toString()));
        commonBean.setCommonContent(content.getText().toString());
        Map<String, String> imgMap = new HashMap<>();
        // Keys are "img0", "img1", … in list order; the success callback reads them back with the
        // same keys so the URL array keeps the picture order.
        for (int i = 0; i < imagePaths.size(); i++) {
            imgMap.put("img" + i, imagePaths.get(i));
        }
        // A draft loaded from the database, or a retry after an earlier attempt, is not stored
        // again.
        if (!fromDb) {
            insertIntoDb();
        }

        Log.i("<<<<common red", "image>>>>" + imagePaths.toString());

        // The total is the number of real pictures, the marker having been removed above; the
        // progress case of the handler compares against the same list size.
        progressDialog.setMessage("上传中(0/" + imagePaths.size() + ")");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The progress listener posts code 2 with the finished count; the completion listener
        // posts code 1 on any failure, or else fills the URLs and goes on to uploadInternet.
        OSSUploadHelper.getInstance(token, "red").setDatas(imgMap, new UploadListener() {
            @Override
            public void onUploadComplete(Map<String, String> success, List<String> failure) {
                // The fragment was destroyed while uploading: nothing is left to publish.
                if (commonBean == null) {
                    return;
                }
                // One failed file stops the whole publish; nothing is sent to the API and the user
                // may press publish again.
                if (failure.size() > 0) {
                    //有失败的
                    handler.sendEmptyMessage(1);
                } else {
                    //获得上传的文件路径
                    String[] p = new String[success.size()];
                    // Reads by key rather than walking the map, since HashMap order is not
                    // insertion order; with three pictures p[0], p[1], p[2] come from "img0",
                    // "img1", "img2".
                    for (int i = 0; i < success.size(); i++) {
                        p[i] = Tools.appendUrl(success.get("img" + i));
                    }
                    commonBean.setCommonImgUrls(p);
                    //没有失败，上传网络
                    JSONObject requstJson = JsonUtils.stringToJson(commonBean, 0);
                    uploadInternet(requstJson);
                }
            }

            // Left empty; only the map-based result is handled here.
            @Override
            public void onUploadComplete(List<String> success, List<String> failure) {

            }
        }, new INumberChangeInter() {
            @Override
            public void onNumberChange(int num) {
                Log.i("<<<num", "><<>" + num);
                // Code 2 with arg1 as the count of finished uploads drives the "上传中(n/total)"
                // text.
                Message message = new Message();
                message.what = 2;
                message.arg1 = num;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Stores the text and local picture paths as {"content": …, "imageUrls": […]} with type 0 in
     * RedPagAdapter; getHisFromDb reads back exactly this shape. publishRed removes the marker
     * first, so only real paths are saved. A JSONException only skips the remaining puts and the
     * row is still inserted.
     */
    private void insertIntoDb() {
        JSONObject commonJson = new JSONObject();
        JSONArray images = new JSONArray();
        try {
            commonJson.put("content", commonBean.getCommonContent());
            for (int i=0;i<imagePaths.size();i++){
                images.put(imagePaths.get(i));
            }
            commonJson.put("imageUrls",images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //插入数据库
        RedPagAdapter redDb = new RedPagAdapter(getActivity());
        redDb.open();
        redDb.insertContact(0, commonJson.toString());
        redDb.close();
    }

    /**
     * 点击选择图片
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the selector or preview opens; isOpen is left as it was.
        imm.hideSoftInputFromWindow(pictures.getWindowToken(), 0);

        String imgs = (String) parent.getItemAtPosition(position);
        if ("addPicture".equals(imgs)) {
            // The marker counts in the size, so four pictures plus the marker give size 5 and up
            // to 5 more can be picked, reaching nine.
            int picNum = 10 - imagePaths.size();
            selectPictures(picNum);
        } else {
            //点击其他图片
            Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
            Bundle bundle = new Bundle();
            // The preview gets only real paths; the marker is the last cell, so position still
            // points at the same picture. The marker comes back when the preview returns a list
            // with RESULT_OK.
            imagePaths.remove("addPicture");
            bundle.putStringArrayList("photos", (ArrayList<String>) imagePaths);
            bundle.putInt("position", position);
            bundle.putString("from", "common");
            intent.putExtras(bundle);
            startActivityForResult(intent, PREVIEW_CODE);
        }
    }

    /**
     * 选择图片
     *
     * @param num 可选图片的数量
     */
    public void selectPictures(int num) {

        // The chosen files come back in onActivityResult under SELECT_PIC.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_QQ_style)//主题样式设置
                .compress(true)//是否压缩
                .minimumCompressSize(1024)//小于该尺寸的图片不压缩
                .maxSelectNum(num)// 最大图片选择数量
                .forResult(SELECT_PIC);//结果回调onActivityResult code
    }

    /**
     * 选择图片之后加载gridView
     *
     * @param paths
     */
    private void loadAdapter(List<String> paths) {
        // New paths are appended after the existing ones; the marker returns only while fewer than
        // nine entries are held, so at nine the add cell disappears.
        imagePaths.remove("addPicture");
        imagePaths.addAll(paths);
        if (imagePaths.size() < 9) {
            imagePaths.add("addPicture");
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case reads data, so cancelled results are ignored entirely and imagePaths stays as
        // it was.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                //选择图片
                case SELECT_PIC:
                    List<LocalMedia> uris = PictureSelector.obtainMultipleResult(data);
                    if (uris != null && uris.size() > 0) {
                        List<String> paths = new ArrayList<>();
                        for (LocalMedia uri : uris) {
                            paths.add(uri.getPath());
                        }
                        Log.i("<<<common red", "<list>>>" + paths.toString());
                        loadAdapter(paths);
                    }
                    break;
                //精准匹配设置
                case PRECISE_MATCH:
                    // Only match fields are copied, so text, count and location already on
                    // commonBean stay; the changed label length is what checkAndPay passes as
                    // matchLabelLen.
                    RedPagBean redPag = (RedPagBean) data.getSerializableExtra("redPag");
                    if (redPag != null) {
                        commonBean.setMatchLng(redPag.getMatchLng());
                        commonBean.setMatchLat(redPag.getMatchLat());
                        commonBean.setMatchAge(redPag.getMatchAge());
                        commonBean.setMatchAddress(redPag.getMatchAddress());
                        commonBean.setMatchInterest(redPag.getMatchInterest());
                        commonBean.setMatchProfess(redPag.getMatchProfess());
                        commonBean.setMatchSex(redPag.getMatchSex());
                        commonBean.setMatchArea(redPag.getMatchArea());
                        commonBean.setMathUrl(redPag.getMathUrl());
                        commonBean.setMathBtTitle(redPag.getMathBtTitle());
                        isSet.setText(getResources().getText(R.string.has_set));
                    }
                    break;
                //预览界面返回
                case PREVIEW_CODE:
                    // The preview's list replaces the grid content, and the marker is appended
                    // after it.
                    ArrayList<String> fromPre = data.getStringArrayListExtra("fromPre");
                    Log.i("<<<commone fragment>", "<back img>" + fromPre.toString());
                    fromPre.add("addPicture");
                    imagePaths.clear();
                    imagePaths.addAll(fromPre);
                    gridAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传网络
     *
     * @param object
     */
    private void uploadInternet(JSONObject object) {
        // This progress dialog is closed by handler codes 3 and 4 through dismissDialog.
        DialogFragmentHelper.showProgress(getFragmentManager(), "");
        // The bean JSON is encrypted by Tools.encrypt and sent as the "wmBarbieVO" form field
        // together with the token read in onResume.
        String encrypt = Tools.encrypt(object.toString());
        OkHttpUtils.post()
                .url(ApiHelper.sendPagApi())
                .addParams("wmBarbieVO", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<COMMON", e.getMessage());
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(String response) {
                        // The raw response goes to the handler as code 4, which hands it to pay.
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });

    }

    /**
     * 调微信支付
     */
    private void pay(String re) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), null); //初始化微信api
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER"); //注册appid  appid可以在开发平台获取

        try {
            // Expects {"status": …, "data": {…}}; status 1000 builds the payment request from
            // data, 1111 calls authOut, and any other status shows the reply's "message".
            JSONObject object = new JSONObject(re);
            if (object.getInt("status") == 1000) {
                JSONObject object1 = object.getJSONObject("data");
                PayReq request = new PayReq();

                request.appId = "WX_APP_ID_PLACEHOLDER";
                request.partnerId = object1.getString("mch_id");
                request.prepayId = object1.getString("prepay_id");
                request.packageValue = "Sign=WXPay";
                request.nonceStr = object1.getString("nonce_str");
                request.timeStamp = object1.getString("timeStamp");
                request.sign = object1.getString("sign_new");
                // barbieId is saved to wmPref, set up in getDateDb, before sendReq starts the
                // payment.
                String barbieId = object1.getString("barbieId");

                //保存barbieId
                SharedPreferences.Editor edit = wmPref.edit();
                edit.putString("barbieId", barbieId);
                edit.commit();
                //调支付
                iwxapi.sendReq(request);

            } else if (object.getInt("status") == 1111) {
                authOut();
            } else {
                TipsUtils.showToast(getActivity(), object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查并上传
     */
    private void checkAndPay() {
        // Validates the form and either shows a tip or opens the confirm dialog; nothing is
        // uploaded here.
        String text = content.getText().toString();
        String countText = counts.getText().toString();
        int matchLabelLen = isSet.getText().toString().length();
        // Subtracts the marker cell, e.g. two pictures plus the marker give picCount 2.
        int picCount = imagePaths.size() - 1;
        // TipsUtils.checkRedPag returns 1 to 4 for the missing field, with messages for text,
        // count, pictures and match settings; any other value passes.
        switch (TipsUtils.checkRedPag(text, picCount, countText, matchLabelLen)) {
            case 1:
                TipsUtils.showToast(getActivity(), getResources().getString(R.string.input_text));
                break;
            case 2:
                TipsUtils.showToast(getActivity(), getResources().getString(R.string.input_count));
                break;
            case 3:
                TipsUtils.showToast(getActivity(), getResources().getString(R.string.choice_pictures));
                break;
            case 4:
                TipsUtils.showToast(getActivity(), getResources().getString(R.string.set_match));
                break;
            default: //检测通过
                //开始发红包
                int count = Integer.parseInt(countText);
                // E.g. 30 opens the confirm dialog, while 25 shows the multiple-of-ten tip and
                // focuses the count field.
                if (count % 10 != 0) {
                    TipsUtils.showToast(getActivity(), getResources().getString(R.string.input_ten));
                    counts.requestFocus();
                    break;
                } else {
                    //确认弹窗
                    DialogFragmentHelper.showSureTipDialog(getFragmentManager(), getString(R.string.sure_to_send), true, this);
                    break;
                }


        }
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the fragment; callbacks post
     * 1 for failed upload, 2 for upload progress, 3 for request error and 4 for the server reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, progress included, marks the data as saved, so a second publish after
            // a failure inserts no further draft row.
            fromDb = true;
            // Once the upload is over (any code but its progress), the add cell that publishRed
            // took out comes back, so the grid and the picture count are right for another try.
            if (msg.what != 2 && imagePaths.size() < 9 && !imagePaths.contains("addPicture")) {
                imagePaths.add("addPicture");
                gridAdapter.notifyDataSetChanged();
            }
            switch (msg.what) {
                case 1:
                    //上传阿里云失败
                    TipsUtils.showToast(getActivity(), getString(R.string.upload_defeat));
                    // On failure the progress dialog closes here instead of at the last count.
                    progressDialog.dismiss();
                    break;
                case 2:
                    // E.g. three pictures show "上传中(1/3)" up to "(3/3)", where the dialog closes;
                    // the size still excludes the marker because code 2 skips the re-adding above.
                    progressDialog.setMessage("上传中(" + msg.arg1 + "/" + imagePaths.size() + ")");
                    if (msg.arg1 == imagePaths.size()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 3:
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(getActivity());
                    break;
                case 4:
                    DialogFragmentHelper.dismissDialog();
                    pay((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The total updates only while the count field has text; clearing it leaves the last total
        // shown.
        String temp = counts.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            String co = counts.getText().toString();
            if (!co.isEmpty()) {
                // The total is derived from the count and the factor "0.1" by TipsUtils.mul.
                allMoney.setText(TipsUtils.mul(co, "0.1", 1));
            } else {
                allMoney.setText("0");
            }
        }
        String words = content.getText().toString();
        // Shows the text length against 800, e.g. "120/800".
        wordsNum.setText(words.length() + "/800");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("<<<common fragment","in the resume");
        // The token and flags are reread on every resume, and each flag is reset once acted on, so
        // it takes effect a single time.
        SharedPreferences tokenPref = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        token = tokenPref.getString("_token", null);
        boolean isPay = tokenPref.getBoolean("isPay", false);
        int redType = tokenPref.getInt("type", -1);
        int pagId = tokenPref.getInt("pagId", -1);
        int payType = tokenPref.getInt("payType", -1);//0=微信
        Log.i("<<common","<isPay>"+isPay+"<redType>"+redType+"<pagId>"+pagId+"<payType>"+payType);
        //微信支付成功
        if (isPay && payType == 0) {
            tokenPref.edit().putBoolean("isPay", false).commit();
            //支付成功，清空界面
            imagePaths.clear();
            imagePaths.add("addPicture");
            gridAdapter.notifyDataSetChanged();
            content.setText("");
            counts.setText("");
            allMoney.setText("0");
            isSet.setText(getString(R.string.not_set));
            fromDb = false;
        }
        // Type 0 selects a saved draft row by pagId; type is reset to -1 before loading so the
        // draft loads once.
        if (redType != -1 && redType == 0) {
            tokenPref.edit().putInt("type", -1).commit();
            //从数据库获取数据
            getHisFromDb(pagId);
        }
    }

    /**
     * Reads the "content" column of RedPagAdapter row pagId, in the JSON shape written by
     * insertIntoDb, and puts its text and paths back into the form, appending the marker when
     * fewer than nine paths. fromDb is set first so publishing this draft does not save it twice.
     * On a JSONException imagePaths is already cleared and the grid is not refreshed.
     */
    private void getHisFromDb(int pagId) {
        fromDb = true;
        RedPagAdapter redPagAdapter = new RedPagAdapter(getActivity());
        redPagAdapter.open();
        Cursor idContact = redPagAdapter.getIdContact(pagId);
        String res = idContact.getString(idContact.getColumnIndex("content"));
        idContact.close();
        redPagAdapter.close();
        imagePaths.clear();
        try {
            JSONObject object = new JSONObject(res);
            content.setText("");
            content.setText(object.getString("content"));
            JSONArray imageUrls = object.getJSONArray("imageUrls");
            for (int i=0;i<imageUrls.length();i++){
                imagePaths.add(imageUrls.getString(i));
            }
            Log.i("<<<<comm db","<size>>>"+imagePaths.size());
            if (imagePaths.size()<9)
                imagePaths.add("addPicture");

            gridAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bean is released with the fragment. An upload that ends after destruction finds it
        // null and stops.
        commonBean = null;
    }

}
