/*
 * Collects a shop application form, uploads a chosen picture and submits both to the server.
 * Tapping the picture opens a single-image gallery picker. onActivityResult keeps the local path
 * and hands it to OSSUploadHelper, whose callback posts message 2 with the uploaded path, or 1 on
 * failure, to handler. The submit button checks name and phone, then shows a confirm dialog whose
 * clicks come back to onClick. Confirming gathers every field plus picPath into applyShop, whose
 * network callbacks post 3 or 4. Upload and request results reach the UI only through handler,
 * after its destroyed check.
 */
package com.h916904335.mvh.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.helper.OSSUploadHelper;
import com.h916904335.mvh.interf.INumberChangeInter;
import com.h916904335.mvh.interf.UploadListener;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyShopActivity extends BaseActivity {

    /**
     * Request code for the picture picker; onActivityResult only acts on results that carry it.
     */
    private static final int BUSINESS_LICENSE = 2001;
    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout back;
    @InjectView(R.id.common_title_tv_title)
    TextView title;
    @InjectView(R.id.activity_shop_et_youName)
    EditText youName;
    @InjectView(R.id.activity_shop_et_youPhone)
    EditText youPhone;
    @InjectView(R.id.activity_shop_et_youAge)
    EditText youAge;
    @InjectView(R.id.activity_shop_et_youCompany)
    EditText youCompany;
    @InjectView(R.id.activity_shop_et_comPerson)
    EditText comPerson;
    @InjectView(R.id.activity_shop_et_busLicense)
    EditText busLicense;
    @InjectView(R.id.activity_shop_iv_uploadPic)
    ImageView uploadPic;
    @InjectView(R.id.activity_shop_bt_applySure)
    Button applySure;
    private String token;
    /**
     * Remote address of the uploaded picture, set only when an upload succeeds; submission does
     * not wait for it, so applying before any upload sends null.
     */
    private String picPath = null;
    /**
     * Local file path of the last picked picture, used for the preview once its upload succeeds.
     */
    private String locatePath = null;
    // 1: upload failed, 2: upload done, 3: request error, 4: apply response
    Handler handler = new Handler() {
        // The handler is created by the no-argument Handler constructor while the activity is
        // built on the main thread, so these cases run on that thread and may touch views and
        // dialogs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An upload or request may end after the screen is gone; its views and dialog are
            // gone with it.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:

                    // Closes the progress dialog that uploadPic opened.
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(ApplyShopActivity.this, getResources().getString(R.string.upload_defeat));
                    break;
                case 2:

                    // obj is the first success entry from uploadPic; appendUrl turns it into the
                    // stored picPath, while the preview loads the local locatePath.
                    String path = (String) msg.obj;
                    TipsUtils.showToast(ApplyShopActivity.this, getResources().getString(R.string.upload_success));

                    picPath = Tools.appendUrl(path);
                    Glide.with(ApplyShopActivity.this)
                            .load(locatePath)
                            .into(uploadPic);
                    DialogFragmentHelper.dismissDialog();
                    break;
                case 3:

                    TipsUtils.showToast(ApplyShopActivity.this);
                    DialogFragmentHelper.dismissDialog();

                    break;
                case 4:

                    DialogFragmentHelper.dismissDialog();
                    try {
                        // Status 1000 shows a toast and finishes with RESULT_OK, 1111 goes to
                        // authOut, and any other status shows the server's message; a body that
                        // cannot be parsed gets the generic toast.
                        JSONObject object = new JSONObject((String) msg.obj);
                        if (object.getInt("status") == 1000) {
                            TipsUtils.showToast(ApplyShopActivity.this, getResources().getString(R.string.apply_success));
                            setFinish();
                        } else if (object.getInt("status") == 1111) {
                            authOut();
                        } else {
                            TipsUtils.showToast(ApplyShopActivity.this, object.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TipsUtils.showToast(ApplyShopActivity.this);
                    }

                    break;
                default:
                    break;

            }

        }

    };


    @Override
    public int getLayoutID() {
        return R.layout.activity_apply_shop;
    }

    @Override
    public void initViews() {
        // Injection must come before initView, which sets the bound title.
        ButterKnife.inject(this);
        initView();
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {

    }

    private void initView() {

        // The token is read once here and reused by both uploadPic and applyShop.
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        StatusBarCompat.setStatusBarLightMode(this);
        title.setText(getResources().getString(R.string.apply_shop));


    }

    @OnClick({R.id.common_title_ll_leftView, R.id.activity_shop_iv_uploadPic, R.id.activity_shop_bt_applySure})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.activity_shop_iv_uploadPic:

                choosePic();

                break;
            case R.id.activity_shop_bt_applySure:

                checkAndApply();

                break;

            case R.id.common_title_ll_leftView:

                setFinish();

                break;

            // checkAndApply passes this activity as the confirm dialog's click listener, so its
            // sure and cancel buttons arrive here; the field values are read at confirm time, not
            // when the dialog opened.
            case R.id.dialog_sure_tv_sure:

                DialogFragmentHelper.dismissDialog();

                String age = youAge.getText().toString();
                String company = youCompany.getText().toString();
                String name = youName.getText().toString();
                String phone = youPhone.getText().toString();
                String comPersonName = comPerson.getText().toString();
                String busLicenseNum = busLicense.getText().toString();

                applyShop(name, phone, age, company, comPersonName, busLicenseNum, picPath);

                break;
            case R.id.dialog_sure_tv_cancel:

                DialogFragmentHelper.dismissDialog();

                break;

            default:
                break;

        }

    }

    private void choosePic() {

        // At most one image can be picked, so onActivityResult only needs the first entry.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(BUSINESS_LICENSE);
    }

    private void checkAndApply() {
        String name = youName.getText().toString();
        String phone = youPhone.getText().toString();
        // Only name and phone are required; the other fields and the picture may still be empty
        // when the confirm dialog opens.
        if (TextUtils.isEmpty(name)) {

            TipsUtils.showToast(ApplyShopActivity.this, getResources().getString(R.string.your_name));
            youName.requestFocus();

        } else if (TextUtils.isEmpty(phone)) {

            TipsUtils.showToast(ApplyShopActivity.this, getResources().getString(R.string.your_phone));
            youPhone.requestFocus();
        } else {

            DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getResources().getString(R.string.sure_to_submit), true, ApplyShopActivity.this);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty selection leaves locatePath and picPath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case BUSINESS_LICENSE:

                    List<LocalMedia> uris = PictureSelector.obtainMultipleResult(data);
                    if (uris != null && uris.size() > 0) {
                        locatePath = uris.get(0).getPath();
                        uploadPic(locatePath);
                    }

                    break;

                default:
                    break;

            }

        }

    }


    private void applyShop(String name, String phone, String age, String comName,
                           String comPerson, String comNum, String comPic) {

        // The progress dialog stays up until handler case 3 or 4 closes it.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");

        RequestBean shopReq = new RequestBean(ApplyShopActivity.this, 6);

        // The request bean's generic fields carry the application data
        shopReq.setName(name);
        shopReq.setPass(phone);
        shopReq.setCode(age);
        shopReq.setWxLoginCity(comName);
        shopReq.setWxLoginHead(comPerson);
        shopReq.setWxLoginName(comNum);
        // comPic is picPath, which is null unless an upload has succeeded.
        shopReq.setWxLoginOpenId(comPic);

        String shopStr = JsonUtils.JsonToString(shopReq);

        // The serialized request is encrypted and posted as the coperatorVo field beside the plain
        // token.
        String encrypt = Tools.encrypt(shopStr);

        OkHttpUtils.post()
                .url(ApiHelper.getShopApply())
                .addParams("coperatorVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        Log.i("<<<apply shop", "<ERROR><>" + e.getMessage());
                        // Both callbacks pass their outcome to handler instead of acting here: 3
                        // shows a generic toast, and 4 carries the body to be parsed.
                        handler.sendEmptyMessage(3);

                    }

                    @Override
                    public void onResponse(String response) {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });

    }

    private void setFinish() {

        // RESULT_OK is set both after a successful apply and on the back button, so the caller
        // gets the same result code either way.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void uploadPic(String path) {
        // The progress dialog stays up until handler case 1 or 2 closes it.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");

        ArrayList<String> myPaths = new ArrayList<>();

        myPaths.add(path);

        OSSUploadHelper.getInstance(token, "license").setDatas(myPaths, new UploadListener() {
            @Override
            public void onUploadComplete(Map<String, String> success, List<String> failure) {

                // Only the list-based callback below drives the UI; this map-based one just logs.
                Log.i("<<<apply shop", "<failure>");
            }

            @Override
            public void onUploadComplete(List<String> success, List<String> failure) {
                Log.i("<<<apply shop", success.size() + "<failure>" + failure.size());

                // Any failure posts case 1; otherwise the first success entry, the only path that
                // was sent, goes to case 2.
                if (failure.size() > 0) {

                    handler.sendEmptyMessage(1);

                } else {

                    Message message = new Message();
                    message.what = 2;
                    message.obj = success.get(0);
                    handler.sendMessage(message);
                }

            }
        }, new INumberChangeInter() {
            @Override
            public void onNumberChange(int num) {
                Log.i("<<<num", "><<>" + num);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
