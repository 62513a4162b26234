package com.lorlenix.sdk.net.result.ResultCreateOrder;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//下单返回 (Serializable through ResultPublicBody: it travels in the pay screen's arguments)
public class ResultCreateOrderBody extends ResultPublicBody {
    /**
     * The field type must stay Serializable, or passing this body between screens fails.
     */
    private ResultCreateOrderOrder order;

    public ResultCreateOrderOrder getOrder() {
        return order;
    }
}
