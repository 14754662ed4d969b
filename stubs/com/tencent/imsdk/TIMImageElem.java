// Stand-in for the Tencent IM SDK 4.x TIMImageElem.
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {

    private String path = "";

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<TIMImage> getImageList() {
        ArrayList<TIMImage> list = new ArrayList<>();
        // All three sizes point at the path as soon as it is set, rather than after upload as in
        // the SDK.
        if (path != null && !path.isEmpty()) {
            for (TIMImageType type : TIMImageType.values()) {
                list.add(new TIMImage(type, path));
            }
        }
        return list;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
