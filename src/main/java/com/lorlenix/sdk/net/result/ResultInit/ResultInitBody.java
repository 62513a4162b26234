/*
 * Collects the init response's config, url, center and skin sections on top of status and errmsg.
 * Each section can be null independently when missing, so a reader must check it before
 * dereferencing.
 */
package com.lorlenix.sdk.net.result.ResultInit;

import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitConfigAdaptionSkin;
import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//初始化接口返回
public class ResultInitBody extends ResultPublicBody {
    private ResultInitConfig config;
    private ResultInitUrl url;
    private ResultInitCenter center;
    private ResultInitConfigAdaptionSkin skin;

    public ResultInitConfig getConfig() {
        return config;
    }

    public ResultInitUrl getUrl() {
        return url;
    }

    public ResultInitCenter getCenter() {
        return center;
    }

    public ResultInitConfigAdaptionSkin getSkin() {
        return skin;
    }
}
