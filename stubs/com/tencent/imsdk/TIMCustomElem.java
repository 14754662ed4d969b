// Stand-in for the Tencent IM SDK 4.x TIMCustomElem.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
