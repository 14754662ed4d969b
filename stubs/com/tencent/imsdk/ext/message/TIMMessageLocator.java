// Stand-in for the Tencent IM SDK 4.x ext.message.TIMMessageLocator (names a revoked message).
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
}
