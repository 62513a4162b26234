/*
 * Reacts to order query results for one poll: a success marks the fragment paid and finishes it,
 * and each failure advances the shared static count until it equals maxCount, which finishes with
 * failure and resets the count.
 */
package com.lorlenix.sdk.user.order.spl;

import com.lorlenix.sdk.api.listener.CallBackListener;

class PollResultListener implements CallBackListener<String> {
    final PollHandlerCallback pollHandlerCallback;

    PollResultListener(PollHandlerCallback pollHandlerCallback) {
        this.pollHandlerCallback = pollHandlerCallback;
    }

    @Override
    public void onSuccess(String code) {
        pollHandlerCallback.fragment.paySuccess = true;
        pollHandlerCallback.fragment.finishWithResult();
    }

    @Override
    public void onFail(String msg) {
        CheckPayStatusFragment.pollCount++;
        if (CheckPayStatusFragment.pollCount == pollHandlerCallback.maxCount) {
            pollHandlerCallback.fragment.finishWithResult();
            CheckPayStatusFragment.pollCount = 0;
        }
    }
}
