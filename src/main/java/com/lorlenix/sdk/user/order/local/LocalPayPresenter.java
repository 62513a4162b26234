/*
 * Fetches the order's extra data for the chosen payment method and decides whether the view shows
 * a popup first or goes straight on to the payment. The constructor registers itself with the
 * view, so the view has its presenter as soon as one is built.
 */
package com.lorlenix.sdk.user.order.local;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultOrderExtra.ResultOrderExtraBody;
import com.lorlenix.sdk.utils.LogUtil;

/**
 * 展示本地支付界面相关
 */
public class LocalPayPresenter implements LocalPayPresenterContract {

    private OrderExtraDataSource remoteApi;
    private LocalPayView view;

    public LocalPayPresenter(OrderExtraDataSource remoteApi, LocalPayView view) {
        this.remoteApi = remoteApi;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void queryOrderExtra(String orderId, String type, String url, String is_main) {
        // Only an "ok" status with a popup leads to showPopup; a non-ok status, a missing body, an
        // exception while reading it, or a network error all fall through to onPayResult with the
        // same arguments, so the payment still proceeds.
        remoteApi.fetchOrderExtra(orderId, type, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultOrderExtraBody resultOrderExtraBody = this.getBody(ResultOrderExtraBody.class);
                    if (resultOrderExtraBody != null) {
                        if (resultOrderExtraBody.getStatus().equals("ok")) {
                            if (resultOrderExtraBody.getPopup()!=null){
                                view.showPopup(resultOrderExtraBody.getPopup(),type,url,is_main);
                            }else {
                                view.onPayResult(type, url, is_main);
                            }
                        } else {
                            // The server's error message is only logged before the payment
                            // continues.
                            LogUtil.log(resultOrderExtraBody.getErrmsg());
                            view.onPayResult(type, url, is_main);
                        }
                    } else {
                        view.onPayResult(type, url, is_main);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.onPayResult(type, url, is_main);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                view.onPayResult(type, url, is_main);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    public void start() {

    }
}
