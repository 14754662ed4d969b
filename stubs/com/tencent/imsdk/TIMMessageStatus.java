// Stand-in for the Tencent IM SDK 4.x TIMMessageStatus.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasRevoked
}
