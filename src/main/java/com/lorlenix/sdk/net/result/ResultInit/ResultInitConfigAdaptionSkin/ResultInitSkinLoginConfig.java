package com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin;

//单个登录方式的皮肤配置
public class ResultInitSkinLoginConfig {
    /**
     * "1" shows the entry; img, text and text_color may be empty, the layout defaults are used then.
     */
    private String show;
    private String img;
    private String text;
    private String text_color;

    /**
     * Compare with "1" using equals(). A missing value is null and never equals "1".
     */
    public String getShow() {
        return show;
    }

    public String getImg() {
        return img;
    }

    public String getText() {
        return text;
    }

    public String getText_color() {
        return text_color;
    }
}
