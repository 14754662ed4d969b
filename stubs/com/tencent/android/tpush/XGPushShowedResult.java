// Stand-in for the XG push 3.x XGPushShowedResult: a notification that was shown. The stand-in shows none.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
