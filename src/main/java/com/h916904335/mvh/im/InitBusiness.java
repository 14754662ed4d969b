package com.h916904335.mvh.im;

import android.content.Context;

import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;

/**
 * IM SDK start, before any login.
 */
public class InitBusiness {

    //IM 控制台分配的 SdkAppId（占位）
    private static final int SDK_APP_ID = 0;

    private InitBusiness() {
    }

    /**
     * @param logLevel TIMLogLevel 的序号
     */
    public static void start(Context context, int logLevel) {
        TIMSdkConfig config = new TIMSdkConfig(SDK_APP_ID).setLogLevel(TIMLogLevel.values()[logLevel]);
        TIMManager.getInstance().init(context, config);
    }
}
