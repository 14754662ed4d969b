// Stand-in for the Tencent IM SDK 4.x TIMUserStatusListener.
package com.tencent.imsdk;

public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
