// Stand-in for the Tencent IM SDK 4.x TIMImage: one size of an image in a message.
package com.tencent.imsdk;

public class TIMImage {

    private final TIMImageType type;
    private final String url;

    TIMImage(TIMImageType type, String url) {
        this.type = type;
        this.url = url;
    }

    public TIMImageType getType() {
        return type;
    }

    /** The stand-in's cloud keeps the sender's file, so every size points at it. */
    public String getUrl() {
        return url;
    }
}
