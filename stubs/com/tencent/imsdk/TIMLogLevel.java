// Stand-in for the Tencent IM SDK 4.x TIMLogLevel.
package com.tencent.imsdk;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
