// Stand-in for the Tencent IM SDK 4.x TIMSdkConfig (the stand-in needs no app id and writes no log).
package com.tencent.imsdk;

public class TIMSdkConfig {

    public TIMSdkConfig(int appId) {
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel logLevel) {
        return this;
    }
}
