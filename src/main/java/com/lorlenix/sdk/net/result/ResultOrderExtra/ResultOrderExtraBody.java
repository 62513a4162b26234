/*
 * Adds the pre-payment popup to the shared result fields; the popup is read through its getter
 * only.
 */
package com.lorlenix.sdk.net.result.ResultOrderExtra;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//下单扩展返回, popup 为空时直接支付
public class ResultOrderExtraBody extends ResultPublicBody {
    /**
     * A null value here is the direct-payment case named in the class comment.
     */
    private ResultOrderExtraPopup popup;

    public ResultOrderExtraPopup getPopup() {
        return popup;
    }
}
