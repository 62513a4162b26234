package com.lorlenix.sdk.user.order.spl;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread for each poll tick (what == 1) and checks the order once.
 */
class PollHandlerCallback implements Handler.Callback {
    final CheckPayStatusFragment fragment;
    final String orderNo;
    final int maxCount;

    PollHandlerCallback(CheckPayStatusFragment fragment, String orderNo, int maxCount) {
        this.fragment = fragment;
        this.orderNo = orderNo;
        this.maxCount = maxCount;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes are ignored without a check.
        if (msg.what == 1) {
            fragment.checkOrder(orderNo, new PollResultListener(this));
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // runs.
        return true;
    }
}
