/*
 * Holds the popup's orientation, width and height as strings. Sizes need parsing, and empty values
 * need handling, by the reader.
 */
package com.lorlenix.sdk.net.result.ResultOrderExtra;

//支付前弹窗的尺寸
public class ResultOrderExtraPopupStyle {
    private String landscape;
    private String width;
    private String height;

    public String getLandscape() {
        return landscape;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
