/*
 * Holds the float ball and user-center settings as raw strings. Image addresses, pixel offsets,
 * the H5 width and flags all stay unparsed, so a reader converts each one and decides what to do
 * with empty values.
 */
package com.lorlenix.sdk.net.result.ResultInit;

//悬浮球与用户中心配置
public class ResultInitCenter {
    private String disable;
    private String image;
    private String hide_left_image;
    private String hide_right_image;
    private String red_dot_image;
    /**
     * The red-dot offsets are strings; a reader that parses them as numbers must handle empty or
     * non-numeric text.
     */
    private String red_dot_offset_x;
    private String red_dot_offset_y;
    private String h5_url;
    /**
     * h5_width is text as well, not a number, so the same parsing applies.
     */
    private String h5_width;
    private String url_with_token;

    public String getDisable() {
        return disable;
    }

    public String getImage() {
        return image;
    }

    public String getHide_left_image() {
        return hide_left_image;
    }

    public String getHide_right_image() {
        return hide_right_image;
    }

    public String getRed_dot_image() {
        return red_dot_image;
    }

    public String getRed_dot_offset_x() {
        return red_dot_offset_x;
    }

    public String getRed_dot_offset_y() {
        return red_dot_offset_y;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getH5_width() {
        return h5_width;
    }

    public String getUrl_with_token() {
        return url_with_token;
    }
}
