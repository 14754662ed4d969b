/*
 * Runs the settings screen: six views send their clicks to this activity, and viewsClick carries
 * out each action. Cache clearing runs CacheUtil.clearAllCache on a worker thread and reports back
 * through handler. The update check and the logout post an encrypted RequestBean with the saved
 * token, and the update result passes through checkHandler to parseCheckData. A successful logout
 * request then logs out of the Tencent IM SDK with this activity as the TIMCallBack, and its
 * onSuccess clears the stored login flag and returns to MainActivity. The notice row only opens
 * the system app-details page.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.CacheUtil;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：系统设置界面
 */
public class SettingsActivity extends BaseActivity implements TIMCallBack {

    private RelativeLayout aboutWan; //关于玩蜜
    private RelativeLayout noticeArea;  //通知设置区域
    private ImageView noticeControl; //消息通知控制图标
    private RelativeLayout clean;   //清除缓存
    private TextView storeNum; //缓存数
    private RelativeLayout checkUpdate; //检查更新
    private LinearLayout back; //返回
    private TextView title; //标题
    private Button loginOut;  //退出登录
    /**
     * Holds the "data" preferences file; onSuccess writes isLogin=false here after the IM logout
     * succeeds.
     */
    private SharedPreferences setPre;
    /**
     * Session token read once in initViews from the "wanmi" preferences key "_token". It is null
     * when absent and is sent as the "_token" parameter by both the update check and the logout
     * request.
     */
    private String token;
    /**
     * Receives the cache-clearing result from the worker thread in cleanFilesThread. It is created
     * in a field initializer with no Looper argument, so it binds to the main thread that
     * constructs the activity, and the view and toast updates below run there rather than on the
     * worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened by cleanFilesThread is dismissed for either outcome,
            // before the toast.
            DialogFragmentHelper.dismissDialog();
            // 1 means clearAllCache returned true, and the label is set to 0MB rather than
            // measured again. 2 means it returned false, and the label keeps its previous value.
            if (msg.what == 1) {
                storeNum.setText("0MB");
                TipsUtils.showToast(SettingsActivity.this, getString(R.string.clean_success));
            }else if (msg.what==2){
                TipsUtils.showToast(SettingsActivity.this, getString(R.string.clean_defeat));
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews() {
        // The token comes from the "wanmi" file while the login flag lives in "data"; both are
        // opened in private mode.
        SharedPreferences useTokenPre = getSharedPreferences("wanmi", MODE_PRIVATE);
        token=useTokenPre.getString("_token",null);
        StatusBarCompat.setStatusBarLightMode(this);
        aboutWan = findViewById(R.id.activity_settings_rl_aboutWan);
        noticeArea = findViewById(R.id.activity_settings_rl_noticeArea);
        noticeControl = findViewById(R.id.activity_settings_iv_noticeControl);
        clean = findViewById(R.id.activity_settings_rl_clean);
        checkUpdate = findViewById(R.id.activity_settings_rl_checkUpdate);
        storeNum = findViewById(R.id.activity_settings_tv_storeNum);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        loginOut = findViewById(R.id.activity_settings_bt_loginOut);
        setPre = getSharedPreferences("data", MODE_PRIVATE);

        title.setText(getResources().getString(R.string.setting));
        // If measuring the cache size throws, the trace is printed and storeNum keeps the text
        // from the layout.
        try {
            storeNum.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerListener() {
        aboutWan.setOnClickListener(this);
        noticeArea.setOnClickListener(this);
        clean.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        back.setOnClickListener(this);
        loginOut.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.activity_settings_rl_noticeArea:
                openOrCloseNotice();
                break;
            case R.id.activity_settings_rl_clean:
                // The cleanup confirmation dialog gets this activity as its click listener, so its
                // sure and cancel buttons come back through the dialog_sure cases further down
                // this switch.
                DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getString(R.string.sure_to_clean),false, this);
                break;
            case R.id.activity_settings_rl_checkUpdate:
                checkUpdateVersion();
                break;
            case R.id.activity_settings_rl_aboutWan:
                Intent intent = new Intent(this, AboutWanMiActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_settings_bt_loginOut:
                // Logout passes its own anonymous listener for the dialog buttons instead of this
                // activity.
                loginOutDialog();
                break;
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.dialog_sure_tv_sure:  //确定清除
                DialogFragmentHelper.dismissDialog();
                cleanFilesThread();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
        }
    }

    /**
     * 清除缓存
     */
    private void cleanFilesThread() {
        // The progress dialog stays up until handler receives message 1 or 2 and dismisses it.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing runs on a new background thread. Its boolean result goes to handler as
                // what 1 (true) or 2 (false), because views may only be changed from the UI
                // thread.
                boolean b = CacheUtil.clearAllCache(SettingsActivity.this);
                if (b) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 检测更新
     */
    private void checkUpdateVersion() {
        // The body is a RequestBean serialized to JSON and encrypted with Tools.encrypt, posted as
        // the "apiVo" form field next to the token; loginOutMethod builds its request the same
        // way.
        RequestBean checkReq = new RequestBean(this, 0);
        String checkStr = JsonUtils.JsonToString(checkReq);
        String encrypt = Tools.encrypt(checkStr);
        OkHttpUtils.post().url(ApiHelper.getCheckBate()).addParams("apiVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<COMMON", "" + e.getMessage());
                // Callback results go to checkHandler: 3 for a request error, 4 with the raw
                // response string in obj.
                checkHandler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(String response) {
                Log.i("<<COMMON", response);
                Message message=new Message();
                message.what=4;
                message.obj=response;
                checkHandler.sendMessage(message);
            }
        });
    }


    Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3:
                    // A request failure shows the single-argument toast and makes no retry.
                    TipsUtils.showToast(SettingsActivity.this);
                    break;
                case 4:
                    parseCheckData((String) msg.obj);
                    break;
            }
        }
    };


    /**
     * 打开或关闭通知
     */
    private void openOrCloseNotice() {
        // isOpen is used only for the log line. The method opens this app's system settings page,
        // where notifications can be changed.
        Boolean isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled();
        Log.i("<<<<setting","isOpen>>>"+isOpen);
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every SDK level. API 9 (GINGERBREAD) and up use the app-details
        // settings action with a package: URI. API 8 (FROYO) and below open the
        // InstalledAppDetails component with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 解析检查更新数据
     */
    private void parseCheckData(String res) {
        try {
            JSONObject checkObject = new JSONObject(res);
            // Status 1000 means success; any other status shows the server's message text instead.
            if (checkObject.getInt("status") == 1000) {
                JSONObject object = checkObject.getJSONObject("data");
                int id = object.getInt("versionCode");
                int code = Tools.packageCode(this);
                Log.i("<<setting", "<id>" + id + "<code>" + code);
                // Only a strictly higher server versionCode offers an update. For example, server
                // 12 against installed 11 opens UpdateVersionActivity with the version, size,
                // content and objectKey (as versionUrl), while 11 against 11 shows the up-to-date
                // toast.
                if (id > code) {
                    Intent goUpdate = new Intent(this, UpdateVersionActivity.class);
                    goUpdate.putExtra("versionName", object.getString("version"));
                    goUpdate.putExtra("versionSize", object.getString("size"));
                    goUpdate.putExtra("content", object.getString("content"));
                    goUpdate.putExtra("versionUrl", object.getString("objectKey"));
                    startActivity(goUpdate);
                } else {
                    TipsUtils.showToast(this,getString(R.string.you_are_new));
                }
            } else {
                TipsUtils.showToast(this,checkObject.getString("message"));
            }

        } catch (JSONException e) {
            // A malformed response or a missing key is only printed, and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 显示退出登录提示框
     */
    private void loginOutDialog() {
        DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getResources().getString(R.string.sure_to_login_out),true, new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.dialog_sure_tv_sure:
                        // The confirmation dialog is not dismissed here; both callbacks of
                        // loginOutMethod call dismissDialog once the request ends.
                        loginOutMethod();
                        break;
                    case R.id.dialog_sure_tv_cancel:
                        DialogFragmentHelper.dismissDialog();
                        break;
                }
            }
        });
    }

    /**
     * 处理退出登录
     */
    private void loginOutMethod() {
        RequestBean loginOutReq=new RequestBean(this,0);
        String loginOutStr=JsonUtils.JsonToString(loginOutReq);
        String encrypt = Tools.encrypt(loginOutStr);
        OkHttpUtils.post().url(ApiHelper.getLoginOut()).addParams("apiVo",encrypt).addParams("_token",token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e("<<settings", "onError: "+e.getMessage() );
                TipsUtils.showToast(SettingsActivity.this);
                DialogFragmentHelper.dismissDialog();
            }

            @Override
            public void onResponse(String response) {
                DialogFragmentHelper.dismissDialog();
                try {
                    JSONObject object=new JSONObject(response);
                    // Only status 1000 goes on to the IM logout. The "isLogin" flag is cleared
                    // later in onSuccess, so a refused server call or a JSON error leaves the user
                    // logged in locally.
                    if (object.getInt("status")==1000){
                        outLogin();
                    }else{
                        TipsUtils.showToast(SettingsActivity.this,object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登出账号
     */
    private void outLogin() {
        // Because the activity implements TIMCallBack, the SDK reports the result to onSuccess or
        // to onError(int, String) below.
        TIMManager.getInstance().logout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(int code, String desc) {

        // An IM logout failure shows the generic toast, and the login flag and the screen stay as
        // they are.
        TipsUtils.showToast(this);
    }

    @Override
    public void onSuccess() {
        // commit writes the flag synchronously, so it is stored before MainActivity starts.
        SharedPreferences.Editor edit = setPre.edit();
        edit.putBoolean("isLogin",false);
        edit.commit();
        TipsUtils.showToast(this,getResources().getString(R.string.login_out_success));
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        // finish removes the settings screen, so going back after logout does not return to it.
        finish();
    }
}
