// Stand-in for the XG push 3.x XGPushBaseReceiver: turns the push broadcasts into its callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ACTION_PUSH_MESSAGE carries a pass-through message (EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT).
 * ACTION_FEEDBACK carries EXTRA_TYPE (one of the TYPE_ values) and, by type: EXTRA_CODE (0 = ok),
 * EXTRA_ACCOUNT and EXTRA_TOKEN (register), EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT and
 * EXTRA_ACTION_TYPE (click: XGPushClickedResult.NOTIFACTION_*).
 * An activity opened from a notification gets the click's extras in its intent.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "xg.type";
    public static final String EXTRA_CODE = "xg.code";
    public static final String EXTRA_ACCOUNT = "xg.account";
    public static final String EXTRA_TOKEN = "xg.token";
    public static final String EXTRA_TITLE = "xg.title";
    public static final String EXTRA_CONTENT = "xg.content";
    public static final String EXTRA_CUSTOM_CONTENT = "xg.custom_content";
    public static final String EXTRA_ACTION_TYPE = "xg.action_type";

    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        if (TYPE_REGISTER.equals(type)) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_CODE, 0),
                    new XGPushRegisterResult(intent.getStringExtra(EXTRA_ACCOUNT), intent.getStringExtra(EXTRA_TOKEN)));
        } else if (TYPE_CLICKED.equals(type)) {
            onNotifactionClickedResult(context, XGPushClickedResult.from(intent));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
