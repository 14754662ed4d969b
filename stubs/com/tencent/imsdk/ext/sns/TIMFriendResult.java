// Stand-in for the Tencent IM SDK 4.x ext.sns.TIMFriendResult (one entry of a blacklist reply).
package com.tencent.imsdk.ext.sns;

public class TIMFriendResult {
}
