// Stand-in for the Tencent IM SDK 4.x TIMElemType.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Face, Image, Sound, Custom, Location
}
