// Stand-in for the Tencent IM SDK 4.x ext.group.TIMGroupCacheInfo (the app has no groups).
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {
}
