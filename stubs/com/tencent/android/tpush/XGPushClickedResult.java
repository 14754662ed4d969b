// Stand-in for the XG push 3.x XGPushClickedResult: a notification the user opened or cleared.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {

    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    private final long actionType;
    private final String title;
    private final String content;
    private final String customContent;

    private XGPushClickedResult(Intent intent) {
        actionType = intent.getIntExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, NOTIFACTION_CLICKED_TYPE);
        title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }

    /** The click the intent carries, or null. */
    static XGPushClickedResult from(Intent intent) {
        if (intent == null || !XGPushBaseReceiver.TYPE_CLICKED.equals(intent.getStringExtra(XGPushBaseReceiver.EXTRA_TYPE))) {
            return null;
        }
        return new XGPushClickedResult(intent);
    }

    /**
     * Only the action type has a getter here; the SDK class also gives the title, content, custom
     * content and message id.
     */
    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
