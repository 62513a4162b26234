/*
 * Holds the popup's URL, its display flags and its size style. All flags are strings, and the
 * style object may be null.
 */
package com.lorlenix.sdk.net.result.ResultOrderExtra;

//支付前弹窗
public class ResultOrderExtraPopup {
    private String url;
    /**
     * is_alpha, close_button, shade_close and is_can_back are compared as text by readers, not as
     * booleans.
     */
    private String is_alpha;
    private String close_button;
    private String shade_close;
    private String is_can_back;
    private ResultOrderExtraPopupStyle style;

    public String getUrl() {
        return url;
    }

    public String getIs_alpha() {
        return is_alpha;
    }

    public String getClose_button() {
        return close_button;
    }

    public String getShade_close() {
        return shade_close;
    }

    public String getIs_can_back() {
        return is_can_back;
    }

    public ResultOrderExtraPopupStyle getStyle() {
        return style;
    }
}
