// Stand-in for the XG push 3.x XGPushConfig.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** The stand-in writes no log, so there is nothing to switch. */
    public static void enableDebug(Context context, boolean debug) {
    }
}
