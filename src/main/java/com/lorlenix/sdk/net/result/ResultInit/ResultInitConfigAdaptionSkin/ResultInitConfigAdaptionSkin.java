/*
 * Holds the interface skin: a logo, three color strings and the login section. The colors stay
 * text until a reader parses them, and login is null when the response omits it.
 */
package com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin;

//界面皮肤配置
public class ResultInitConfigAdaptionSkin {
    private String logo;
    private String theme_color;
    private String text_color;
    private String background_color;
    /**
     * Nested object for the login screen's skin; the reader must null-check it.
     */
    private ResultInitSkinLogin login;

    public String getLogo() {
        return logo;
    }

    public String getTheme_color() {
        return theme_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public ResultInitSkinLogin getLogin() {
        return login;
    }
}
