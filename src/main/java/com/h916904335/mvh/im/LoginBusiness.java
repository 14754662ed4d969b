/*
 * Static entry point that passes a user id and signature to the IM SDK login and reports the
 * outcome through the given callback.
 */
package com.h916904335.mvh.im;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

public class LoginBusiness {

    private LoginBusiness() {
    }

    /**
     * @param identify 用户id
     * @param userSig  服务器下发的签名
     */
    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, callBack);
    }
}
