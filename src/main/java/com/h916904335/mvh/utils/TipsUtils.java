package com.h916904335.mvh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.h916904335.mvh.helper.ApiHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.Call;

/**
 * Toasts, click debouncing, input checks and the SMS code request.
 */
public class TipsUtils {

    private static final long FAST_CLICK_MS = 1000;
    private static final int PASS_MIN_LENGTH = 6;
    // Start one interval back, so the first click counts even when the clock starts near 0.
    private static long lastClickTime = -FAST_CLICK_MS;
    private static long lastClickedTime = -FAST_CLICK_MS;

    /**
     * The default "server error" toast.
     */
    public static void showToast(Context context) {
        showToast(context, context.getString(R.string.service_error));
    }

    /**
     * Shows the text; from a worker thread the toast is posted to the main thread.
     */
    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * True when this call comes less than a second after the last accepted one.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastClickTime;
        if (diff >= 0 && diff < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Same as isFastClick, with a timestamp of its own.
     */
    public static boolean isFastClicked() {
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastClickedTime;
        if (diff >= 0 && diff < FAST_CLICK_MS) {
            return true;
        }
        lastClickedTime = now;
        return false;
    }

    /**
     * Login input: 0 ok, 1 empty phone, 2 empty password, 3 bad phone, 4 password too short.
     */
    public static int checkInput(String phone, String pass) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        if (TextUtils.isEmpty(pass)) {
            return 2;
        }
        if (!isPhone(phone)) {
            return 3;
        }
        if (pass.length() < PASS_MIN_LENGTH) {
            return 4;
        }
        return 0;
    }

    /**
     * Register input: 0 ok, 1 empty phone, 2 empty password, 3 empty repeat, 4 empty code,
     * 5 passwords differ, 6 bad phone, 7 password too short.
     */
    public static int checkInput(String phone, String pass, String rePass, String code) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        if (TextUtils.isEmpty(pass)) {
            return 2;
        }
        if (TextUtils.isEmpty(rePass)) {
            return 3;
        }
        if (TextUtils.isEmpty(code)) {
            return 4;
        }
        if (!pass.equals(rePass)) {
            return 5;
        }
        if (!isPhone(phone)) {
            return 6;
        }
        if (pass.length() < PASS_MIN_LENGTH) {
            return 7;
        }
        return 0;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("^1\\d{10}$");
    }

    /**
     * Asks the server to send an SMS code. type: 0 forgotten password, 1 register, 2 bind phone.
     */
    public static void getCodeMethod(String phone, Context context, int type, String versionName) {
        getCodeMethod(phone, context, type, versionName, null);
    }

    public static void getCodeMethod(String phone, final Context context, int type, String versionName, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("type", type);
            json.put("clientVersion", versionName);
            json.put("clientType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String phoneVo = Tools.encrypt(json.toString());
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<<code", "<error>" + e.getMessage());
                showToast(context);
            }

            @Override
            public void onResponse(String response) {
                try {
                    showToast(context, new JSONObject(response).getString("message"));
                } catch (JSONException e) {
                    showToast(context);
                }
            }
        };
        if (token == null) {
            OkHttpUtils.post().url(ApiHelper.getPhoneCode()).addParams("phoneVo", phoneVo)
                    .build().execute(callback);
        } else {
            OkHttpUtils.post().url(ApiHelper.getPhoneCode()).addParams("phoneVo", phoneVo)
                    .addParams("_token", token).build().execute(callback);
        }
    }

    /**
     * Red packet form check: 1 no text, 2 no count, 3 no picture, 4 matching not set (the label
     * still has the length of R.string.not_set), 0 ok.
     */
    public static int checkRedPag(String content, int picCount, String count, int matchLabelLen) {
        if (TextUtils.isEmpty(content)) {
            return 1;
        }
        if (TextUtils.isEmpty(count)) {
            return 2;
        }
        if (picCount < 1) {
            return 3;
        }
        if (matchLabelLen == BaseApplication.getInstance().getString(R.string.not_set).length()) {
            return 4;
        }
        return 0;
    }

    /**
     * a × b rounded to scale decimals; text that is not a number counts as 0.
     */
    public static String mul(String a, String b, int scale) {
        try {
            return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(scale).toPlainString();
        }
    }
}
