/*
 * Adds the removed account's uid to the shared status and errmsg.
 */
package com.lorlenix.sdk.net.result.ResultAccountRemove;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//账号注销返回
public class ResultAccountRemoveBody extends ResultPublicBody {
    private String uid;

    public String getUid() {
        return uid;
    }
}
