// Stand-in for the XG push 3.x XGPushManager: account registration and notification clicks.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {

    /** Answers on the main thread with a token made from the account, and broadcasts the result. */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = token(account);
                callback.onSuccess(token, 0);
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                        .setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_CODE, 0)
                        .putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account)
                        .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
            }
        });
    }

    /** The click result when the activity was opened from a notification, else null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return XGPushClickedResult.from(activity.getIntent());
    }

    private static String token(String account) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(String.valueOf(account).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
