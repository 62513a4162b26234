/*
 * Adds the queried order to the common status and errmsg; order stays null when absent.
 */
package com.lorlenix.sdk.net.result.ResultCheckOrder;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//查询订单返回
public class ResultCheckOrderBody extends ResultPublicBody {
    private ResultCheckOrderOrder order;

    public ResultCheckOrderOrder getOrder() {
        return order;
    }
}
