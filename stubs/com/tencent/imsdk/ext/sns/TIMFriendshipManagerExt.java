// Stand-in for the Tencent IM SDK 4.x ext.sns.TIMFriendshipManagerExt: the blacklist.
package com.tencent.imsdk.ext.sns;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMServerSide;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManagerExt {

    private static final TIMFriendshipManagerExt INSTANCE = new TIMFriendshipManagerExt();

    public static TIMFriendshipManagerExt getInstance() {
        return INSTANCE;
    }

    /** Messages from blocked users no longer reach the logged-in user. */
    public void addBlackList(List<String> identifiers, final TIMValueCallBack<List<TIMFriendResult>> cb) {
        final String user = TIMManager.getInstance().getLoginUser();
        final List<TIMFriendResult> results = new ArrayList<>();
        if (user != null) {
            for (String id : identifiers) {
                TIMServerSide.blackList(user).add(id);
                // Each result here is an empty object. The SDK's results carry the identifier and
                // its status.
                results.add(new TIMFriendResult());
            }
        }
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (user == null) {
                        cb.onError(6014, "not logged in");
                    } else {
                        cb.onSuccess(results);
                    }
                }
            });
        }
    }
}
