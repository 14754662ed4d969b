package com.h916904335.mvh.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 黄金会员：图文模块
 * 图文字段包含图片，视频
 */

public class GoldRichBean implements Serializable {

    /**
     * 图文类型:img,video,txt三种
     */
    private String richType;
    /**
     * Becomes the src of the img or video tag; in the preview it is read as a local file path.
     */
    private String richUrl;
    /**
     * 文章
     */
    private String richContent;
    /**
     * 文章样式
     */
    private String richStyle;
    /**
     * 视频封面地址
     */
    private String richPoster;

    public String getRichPoster() {
        return richPoster;
    }

    public void setRichPoster(String richPoster) {
        this.richPoster = richPoster;
    }

    public String getRichStyle() {
        return richStyle;
    }

    public void setRichStyle(String richStyle) {
        this.richStyle = richStyle;
    }

    public String getRichType() {
        return richType;
    }

    public void setRichType(String richType) {
        this.richType = richType;
    }

    public String getRichUrl() {
        return richUrl;
    }

    public void setRichUrl(String richUrl) {
        this.richUrl = richUrl;
    }

    public String getRichContent() {
        return richContent;
    }

    public void setRichContent(String richContent) {
        this.richContent = richContent;
    }

    @Override
    public String toString() {
        return "GoldRichBean{" +
                "richType='" + richType + '\'' +
                ", richUrl='" + richUrl + '\'' +
                ", richContent='" + richContent + '\'' +
                ", richStyle='" + richStyle + '\'' +
                ", richPoster='" + richPoster + '\'' +
                '}';
    }

    /**
     * 网页展示
     */
    public String getHtml(){
        // Stays empty when richType matches none of the cases, so an unknown type yields "".
        String htmlData = "" ;
        // All four fields are encoded before the switch, even those the chosen type never uses.
        String style = encode(richStyle);
        String content = encode(richContent);
        String url = encode(richUrl);
        String poster = encode(richPoster);
        // A switch on a String throws NullPointerException when richType is null, and the match is
        // case-sensitive, so "IMG" falls through to "".
        switch (richType){
            case "img":
                // The emptiness check uses the raw richContent, not content: encode(null) gives
                // "null", which is never empty.
                if(!TextUtils.isEmpty(richContent))
                    htmlData =  "<div style='"+style+"' >"+content+"</div><div><img alt='该图片涉嫌违规！已被系统自动屏蔽' src='"+url+"' style='width:100%' /></div>";
                else
                    htmlData =  "<div><img alt='该图片涉嫌违规！已被系统自动屏蔽' src='"+url+"' style='width:100%' /></div>";
                htmlData+="<br/>";
                break ;
            case "video":
                if(!TextUtils.isEmpty(richContent))
                    htmlData =  "<div style='"+style+"' >"+content+"</div><div><video poster='"+poster+"' controls ='controls' controlsList = 'nodownload' style='width:100%' autoplay='autoplay' src='"+url+"'/></div>";
                else
                    htmlData =  "<div><video poster='"+poster+"' controls ='controls' controlsList = 'nodownload' style='width:100%' autoplay='autoplay' src='"+url+"'/></div>";
                htmlData+="<br/>";
                break ;
            case "txt":
                // The txt case always emits the styled div; a null richContent is rendered as the
                // literal text "null".
                htmlData = "<div style='"+style+"' >"+content+"</div>";
                htmlData+="<br/>";
                break ;
        }
        return htmlData ;
    }

    /**
     * String.valueOf turns null into "null", then htmlEncode escapes characters such as <, >, &
     * and quotes, e.g. "a<b" becomes "a&lt;b"; escaping ' matters because every attribute here is
     * quoted with single quotes.
     */
    private static String encode(String value){
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * APP预览
     */
    public String getPreViewHtml(){
        // Same structure as getHtml, with the img alt text left out and local file URLs used
        // instead.
        String htmlData = "" ;
        String style = encode(richStyle);
        String content = encode(richContent);
        String url = encode(richUrl);
        String poster = encode(richPoster);
        switch (richType){
            case "img":
                if(!TextUtils.isEmpty(richContent))
                    htmlData = "<div style='"+style+"' >"+content+"</div><div><img src='file:///"+url+"' style='width:100%' /></div>";
                else
                    htmlData = "<div><img src='file:///"+url+"' style='width:100%' /></div>";
                htmlData+="<br/>";
                break;
            case "video":
                if(!TextUtils.isEmpty(richContent))
                    htmlData = "<div style='"+style+"' >"+content+"</div><div><video poster='file:///"+poster+"' controls ='controls' controlsList = 'nodownload' style='width:100%' autoplay='autoplay' src='file:///"+url+"'/></video></div>";
                else
                    htmlData = "<div><video poster='file:///"+poster+"' controls ='controls' controlsList = 'nodownload' style='width:100%' autoplay='autoplay' src='file:///"+url+"'/></video></div>";
                htmlData+="<br/>";
                break ;
            case "txt":
                htmlData = "<div style='"+style+"' >"+content+"</div>";
                htmlData+="<br/>";
                break;
        }
        return htmlData ;
    }


}
