/*
 * Receives callbacks from the XG push service: pass-through messages, notifications that were
 * shown or clicked, and the results of register, unregister and tag calls. All callbacks except
 * onTextMessage return at once if the context is null, and those that get a result object also
 * return if it is null. Most callbacks build a status text, log it and hand it to show. Only a
 * notification click leads anywhere: it starts SystemNoticeActivity, while a cleared notification
 * stops after logging. No state is kept between callbacks.
 */
package com.h916904335.mvh.notice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.h916904335.mvh.ui.activity.SystemNoticeActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Tag for the text, register, unregister and tag callbacks; the shown and clicked callbacks
     * log under their own literal tag.
     */
    public static final String LogTag = "<<<<<<<TPushReceiver";


    private void show(Context context, String text) {
    }

    // 接受透传消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取自定义key-value
        String text = "收到消息:" + message.toString();
        String customContent = message.getCustomContent();
        // A null or empty custom content skips parsing. isNull is true both for a missing "key"
        // and for a JSON null, so only a present value is logged. Malformed JSON is caught, and
        // the message is still logged below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(LogTag, text);
        show(context, text);
    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // Copies the title and content and stamps the local time as "yyyy-MM-dd HH:mm:ss". The
        // object stays local to this method, and only the raw result is logged.
        XGNotification notific = new XGNotification();
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = Calendar.getInstance().getTime();
        String str = formatter.format(curDate);
        notific.setUpdate_time(str);     // 设置更新时间
        Log.i("<<<<message receiver", ">>>>>>" + notifiShowedRlt.toString());
    }

    // 通知点击回调
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only the deleted type returns before the launch below; the clicked type and any other
        // action type both reach startActivity.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        Log.i("<<<<message receiver", "<<message>>>>>>" + message.toString());
        // A cleared notification opens nothing.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            return;
        }

        // Starting an activity from a receiver's non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, SystemNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Error code 0 means success; any other code is put into the failure text. The token is
        // read from the result only on success.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Uses the same convention as registration: 0 is success, and any other value is appended
        // to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name is quoted in the text; for example, tag vip with code 0 gives "vip"设置成功.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // Follows the same 0-is-success rule as setting a tag, with the tag name quoted.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

}
