/*
 * Base for every response body here, with status and errmsg. It is Serializable, so a subclass
 * instance serializes only if its own field types are serializable too.
 */
package com.lorlenix.sdk.net.result.ResultPublic;

import java.io.Serializable;

//通用返回: status 为 "ok" 表示成功
public class ResultPublicBody implements Serializable {
    /**
     * status must be compared as the string "ok"; a missing status stays null.
     */
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
