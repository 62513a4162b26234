package com.lorlenix.sdk.net.result.ResultInit;

import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitConfigAdaptionSkin;

//初始化接口返回
public class ResultInitBody {
    /**
     * "ok" on success; any other status carries the reason in errmsg.
     */
    private String status;
    private String errmsg;
    private ResultInitConfig config;
    private ResultInitUrl url;
    private ResultInitCenter center;
    private ResultInitConfigAdaptionSkin skin;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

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
