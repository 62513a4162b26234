/*
 * Creates an order from the view's pay info, copies up to four of the returned payment methods
 * into the numbered payMethod fields of SdkConfig, and then asks the view to show local payment.
 * Methods fill slots 1 to 4 in list order. Each of these ends in showPayError, which also removes
 * the dialog: a network error, an empty body, a status other than "ok", a missing order or payment
 * list, or any exception while reading the reply. The view must supply pay info, since start
 * passes it straight to the request.
 */
package com.lorlenix.sdk.user.order;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

public class PayPresenter implements PayPresenterContract {

    private PayDialogView view;
    private PayRequest request;

    public PayPresenter(PayDialogView view, PayRequest request) {
        this.view = view;
        this.request = request;
        // Registers with the view; PayDialogFrame's setPresenter ignores it.
        view.setPresenter(this);
    }

    @Override
    public void start() {

        // Sends the request at once. PayDialogFrame calls start from onCreate once the pay info
        // passes its checks, or when coin pay skips them.
        request.createOrder(view.getPayInfo(), new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable t) {
                super.onError(t);
                // Transport failures reach the player as the network-error string followed by the
                // throwable.
                view.showPayError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"))+",msg:"+t);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultCreateOrderBody body = getBody(ResultCreateOrderBody.class);
                    if (body == null) {
                        view.showPayError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_request_fail", "string")) + ",msg:resultCreateOrderBody is null");
                    } else {
                        // A null status throws and is reported through the catch below.
                        if (body.getStatus().equals("ok")) {
                            if (body.getOrder() != null && body.getOrder().getPay_method() != null) {
                                List<ResultCreateOrderPaymentMethod> paymentMethodList = body.getOrder().getPay_method();
                                // Each method's slot is found by comparing its name with the names
                                // at list positions 0 to 3 in that order, so the k-th distinct
                                // name lands in slot k and a repeated name overwrites its first
                                // occurrence's slot. Because a later position is read only after
                                // the earlier ones fail to match, a list of two methods, A then B,
                                // never reads position 2. A method with a null name throws and
                                // ends in the catch.
                                for (ResultCreateOrderPaymentMethod paymentMethod1 : paymentMethodList) {
                                    if (paymentMethod1.getName().equals(paymentMethodList.get(0).getName())) {
                                        // Logo, name, URL and type are copied only when non-null,
                                        // so a null keeps that slot's earlier value, whereas a
                                        // null popup resets it to empty.
                                        if (paymentMethod1.getLogo() != null) {
                                            SdkConfig.payMethod1Logo = paymentMethod1.getLogo();
                                        }
                                        if (paymentMethod1.getName() != null) {
                                            SdkConfig.payMethod1Name = paymentMethod1.getName();
                                        }
                                        if (paymentMethod1.getOrder_url() != null) {
                                            SdkConfig.payMethod1OrderUrl = paymentMethod1.getOrder_url();
                                        }
                                        if (paymentMethod1.getType() != null) {
                                            SdkConfig.payMethod1Type = paymentMethod1.getType();
                                        }
                                        if (paymentMethod1.getPopup() != null) {
                                            SdkConfig.payMethod1Popup = paymentMethod1.getPopup();
                                        } else {
                                            SdkConfig.payMethod1Popup = "";
                                        }
                                        // Slot 1 clears the logos of slots 2 and 3, and later
                                        // methods set them again because slots fill in list order.
                                        // For A then B: A clears logos 2 and 3; B sets logo 2 and
                                        // clears logo 3; each pass also clears logo 4, which
                                        // leaves slots 3 and 4 with empty logos.
                                        SdkConfig.payMethod2Logo = "";
                                        SdkConfig.payMethod3Logo = "";
                                    } else if (paymentMethod1.getName().equals(paymentMethodList.get(1).getName())) {
                                        if (paymentMethod1.getLogo() != null) {
                                            SdkConfig.payMethod2Logo = paymentMethod1.getLogo();
                                        }
                                        if (paymentMethod1.getName() != null) {
                                            SdkConfig.payMethod2Name = paymentMethod1.getName();
                                        }
                                        if (paymentMethod1.getOrder_url() != null) {
                                            SdkConfig.payMethod2OrderUrl = paymentMethod1.getOrder_url();
                                        }
                                        if (paymentMethod1.getType() != null) {
                                            SdkConfig.payMethod2Type = paymentMethod1.getType();

                                        }
                                        if (paymentMethod1.getPopup() != null) {
                                            SdkConfig.payMethod2Popup = paymentMethod1.getPopup();
                                        } else {
                                            SdkConfig.payMethod2Popup = "";
                                        }
                                        // Slot 2 clears slot 3's logo, which a third method then
                                        // sets again.
                                        SdkConfig.payMethod3Logo = "";
                                    } else if (paymentMethod1.getName().equals(paymentMethodList.get(2).getName())) {
                                        if (paymentMethod1.getLogo() != null) {
                                            SdkConfig.payMethod3Logo = paymentMethod1.getLogo();
                                        }
                                        if (paymentMethod1.getName() != null) {
                                            SdkConfig.payMethod3Name = paymentMethod1.getName();
                                        }
                                        if (paymentMethod1.getOrder_url() != null) {
                                            SdkConfig.payMethod3OrderUrl = paymentMethod1.getOrder_url();
                                        }
                                        if (paymentMethod1.getType() != null) {
                                            SdkConfig.payMethod3Type = paymentMethod1.getType();
                                        }
                                        if (paymentMethod1.getPopup() != null) {
                                            SdkConfig.payMethod3Popup = paymentMethod1.getPopup();
                                        } else {
                                            SdkConfig.payMethod3Popup = "";
                                        }
                                    } else if (paymentMethod1.getName().equals(paymentMethodList.get(3).getName())) {
                                        if (paymentMethod1.getLogo() != null) {
                                            SdkConfig.payMethod4Logo = paymentMethod1.getLogo();
                                        }
                                        if (paymentMethod1.getName() != null) {
                                            SdkConfig.payMethod4Name = paymentMethod1.getName();
                                        }
                                        if (paymentMethod1.getOrder_url() != null) {
                                            SdkConfig.payMethod4OrderUrl = paymentMethod1.getOrder_url();
                                        }
                                        if (paymentMethod1.getType() != null) {
                                            SdkConfig.payMethod4Type = paymentMethod1.getType();
                                        }
                                        if (paymentMethod1.getPopup() != null) {
                                            SdkConfig.payMethod4Popup = paymentMethod1.getPopup();
                                        } else {
                                            SdkConfig.payMethod4Popup = "";
                                        }
                                        // continue skips the slot-4 logo clear at the end of the
                                        // loop body, which would otherwise wipe the logo just set.
                                        continue;
                                    } else {
                                        // A fifth or later distinct name matches no slot and is
                                        // skipped.
                                        continue;
                                    }
                                    // Reached only for the first three payment methods
                                    SdkConfig.payMethod4Logo = "";
                                }
                                // Called once after the loop, so every SdkConfig slot is filled
                                // before the local payment screen is shown.
                                view.showLocalPay(body);

                            } else {
                                // An "ok" reply without an order or a payment list is still
                                // treated as a failure.
                                view.showPayError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_request_fail", "string")) + ",msg:resultCreateOrderBody.getOrder() is null");
                            }
                        } else {
                            LogUtil.log(body.getErrmsg());
                            // The server's own error message is passed on unchanged.
                            view.showPayError(body.getErrmsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showPayError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_request_fail", "string"))+",msg:"+e);
                }
            }
        });
    }
}
