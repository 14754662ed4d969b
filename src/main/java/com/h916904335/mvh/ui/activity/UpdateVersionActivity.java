/*
 * Shows the details of an available app version taken from intent extras and, once the user
 * confirms in a dialog, downloads the package into the cache directory and hands the file to
 * ApkUtils for install. initViews, registerListener and initData fill the views and wire the
 * clicks. viewsClick sends the update button to a confirmation dialog and that dialog's confirm
 * button to startVersion. startVersion shows a non-cancelable progress dialog, runs the download
 * on a worker thread and posts percent values to handler. handler then updates the dialog's bar
 * and label, so its views must be looked up in startVersion before any message arrives.
 */
package com.h916904335.mvh.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.ApkUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionActivity extends BaseActivity {
    private LinearLayout back;
    private TextView title, versionName, versionSize;
    private Button update;
    private String versionUrl;
    private ProgressBar mProgressBar;
    private TextView mPercent;
    private Dialog mDialog;
    private TextView content;
    /**
     * Upper bound in bytes for each read in the download loop; each write copies exactly what that
     * read returned.
     */
    private static final int BUFFER_SIZE = 10 * 1024; // 10K

    @Override
    public int getLayoutID() {
        return R.layout.activity_update_version;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        content = findViewById(R.id.activity_version_tv_content);
        versionName = findViewById(R.id.activity_version_tv_versionName);
        versionSize = findViewById(R.id.activity_version_tv_versionSize);
        update = findViewById(R.id.activity_version_bt_update);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
    }

    @Override
    public void registerListener() {
        update.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        title.setText(getString(R.string.check_update));
        String versionNameStr = getIntent().getStringExtra("versionName");
        String versionSizeStr = getIntent().getStringExtra("versionSize");
        String contentStr = getIntent().getStringExtra("content");

        // Used both to open the download and to name the saved file after its last path segment.
        versionUrl=getIntent().getStringExtra("versionUrl");

        content.setText(contentStr);
        versionName.setText(getString(R.string.version_code) + versionNameStr);
        // The extra is appended as given, followed by "MB"; no unit conversion happens here.
        versionSize.setText(getString(R.string.version_size) + versionSizeStr + "MB");
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.activity_version_bt_update:
                // The activity is passed as the dialog's listener, which is why the dialog's sure
                // and cancel ids are handled in this same switch.
                DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getString(R.string.sure_to_update), true, this);
                break;
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.dialog_sure_tv_sure:
                DialogFragmentHelper.dismissDialog();
                startVersion();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
            default:
                break;
        }
    }

    private void startVersion() {
        View view = getLayoutInflater().inflate(R.layout.dialog_down_progress, null);
        mDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog_Alert);
        // Not cancelable, so the dialog stays up until the worker thread dismisses it, on
        // completion or on error.
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mProgressBar = mDialog.findViewById(R.id.dialog_down_pp_myPro);
        mPercent = mDialog.findViewById(R.id.dialog_down_tv_percent);
        mDialog.show();
        // Network and file I/O run off the main thread; progress reaches the views only through
        // handler.
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public void run() {
                FileOutputStream fileout = null;
                InputStream myinput = null;
                try {
                    long bytesumcount = 0;
                    long bytetotal = 0;
                    int byteread = 0;
                    URL url = new URL(versionUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // Identity encoding keeps the body uncompressed, so the bytes read can be
                    // compared with the content length to get a percentage.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length; the loop then
                    // keeps the percent at 0 and posts no updates.
                    bytetotal = conn.getContentLength();
                    myinput = conn.getInputStream();
                    File cacheDir = getCacheDir();
                    // Takes everything after the last slash, e.g. a URL ending in "/files/app.apk"
                    // is saved as "app.apk" in the cache dir; an existing file of that name is
                    // overwritten.
                    String fileName = versionUrl.substring(versionUrl.lastIndexOf("/") + 1, versionUrl.length());
                    File apkFileApp = new File(cacheDir, fileName);
                    fileout = new FileOutputStream(apkFileApp);

                    int percent = 0;
                    byte[] buf = new byte[BUFFER_SIZE];
                    while ((byteread = myinput.read(buf)) != -1) {
                        bytesumcount += byteread;
                        fileout.write(buf, 0, byteread);
                        // Long arithmetic keeps the product from overflowing before the division;
                        // e.g. 512000 of 2048000 bytes gives 512000*100/2048000 = 25.
                        int sum = bytetotal > 0 ? (int) (bytesumcount * 100 / bytetotal) : 0;
                        // A message is sent only when the whole-number percent changes, so a
                        // download posts at most 100 updates rather than one per read.
                        if (sum != percent) {
                            percent = sum;
                            Message message = new Message();
                            message.arg1 = percent;
                            handler.sendMessage(message);
                        }
                    }
                    // Reached only after read returns -1, once the whole body has been written.
                    mDialog.dismiss();
                    ApkUtils.installAPk(UpdateVersionActivity.this, apkFileApp);
                } catch (Exception e) {
                    Log.e("<<update version", "download apk file error:" + e.getMessage());
                    mDialog.dismiss();
                    TipsUtils.showToast(UpdateVersionActivity.this);
                } finally {
                    if (fileout != null) {
                        try {
                            fileout.close();
                        } catch (IOException ignored) {}
                    }

                    if (myinput != null) {
                        try {
                            myinput.close();
                        } catch (IOException ignored) {}
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it binds to that
     * thread's looper and handleMessage runs there; arg1 carries a percent from 0 to 100.
     */
    Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressBar.setProgress(msg.arg1);
            mPercent.setText(msg.arg1 + "%");
        }
    };
}
