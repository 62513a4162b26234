/*
 * Shows the wait screen after an in-app payment and settles the outcome of one order. The order id
 * comes from the fragment arguments. Tapping cancel or complete starts a visible countdown and a
 * background poll whose ticks reach PollHandlerCallback through a Handler, while checkOrder sends
 * a query and reports to a CallBackListener. Three paths end the wait: a success result, reaching
 * the allowed count of failed queries, or the countdown running out. All three go through
 * finishWithResult, which stops both timers, tells WyMiddle.sPayCallbackListener and leaves the
 * pay page.
 */
package com.lorlenix.sdk.user.order.spl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.fusion.OtherUtils;
import com.lorlenix.sdk.net.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CheckPayStatusFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Empty until onCreateView reads the arguments, and null if the bundle lacks the key;
     * startCountDown checks both before polling.
     */
    private String orderId = "";

    private RelativeLayout payStatusLayout;//支付结果界面

    private LinearLayout adkPayLayout;//未支付
    private LinearLayout countDownLayout;//倒计时
    private TextView countDownView;//倒计时显示文本
    private CountDownTimer countDownTimer;//倒计时

    private TextView cancelPayView;
    private TextView completePayView;

    private TextView callCustomerView;

    /**
     * Replaced on every checkOrder call, so the latest caller receives the outcome of any query
     * still in flight.
     */
    private CallBackListener<String> resultListener;

    /**
     * Set by PollResultListener on a success result and read by finishWithResult to choose between
     * the success and the failure callback.
     */
    boolean paySuccess = false;

    /**
     * Looks up views by resource name through SdkUtils, wires the three buttons to onClick and
     * applies the shared style to each view.
     */
    private void bindViews(View view) {
        payStatusLayout = (RelativeLayout) view.findViewById(SdkUtils.getResourceId("wy_pay_status_ly", "id"));
        adkPayLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_adk_pay_ly", "id"));
        countDownLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_count_down_pb_ly", "id"));
        cancelPayView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_already_cancel_pay_tv", "id"));
        completePayView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_already_complete_pay_tv", "id"));
        countDownView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_count_down_tv", "id"));

        callCustomerView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_tv", "id"));
        callCustomerView.setOnClickListener(this);

        cancelPayView.setOnClickListener(this);
        completePayView.setOnClickListener(this);

        // The contact row is shown only when a service contact id is configured, with the
        // localized prefix followed by that id as its text; otherwise it is removed from layout.
        if (!TextUtils.isEmpty(SdkConfig.serviceQq)) {
            String msgStr = SdkUtils.getStringById(SdkUtils.getResourceId("wy_contact_customer_q", "string"));
            callCustomerView.setText(msgStr + SdkConfig.serviceQq);
        } else {
            callCustomerView.setVisibility(View.GONE);
        }

        ViewStyleUtils.applyStyle(payStatusLayout);
        ViewStyleUtils.applyStyle(adkPayLayout);
        ViewStyleUtils.applyStyle(countDownLayout);
        ViewStyleUtils.applyStyle(completePayView);
        ViewStyleUtils.applyStyle(cancelPayView);
        ViewStyleUtils.applyStyle(callCustomerView);

    }

    /**
     * 轮询检查订单是否支付成功
     */
    private void startPolling(final String orderNO, final int maxCount) {
        // The Handler is bound to the calling thread's looper, so the Timer thread never touches
        // the fragment; it only posts message what=1 for PollHandlerCallback to handle with this
        // order and maxCount.
        final Handler handler = new Handler(new PollHandlerCallback(this, orderNO, maxCount));
        // pollTimer is static, so while any instance's timer is set a new one is not started,
        // until finishWithResult clears it.
        if (pollTimer == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            pollTimer = new Timer(true);
            // Daemon timer with the first tick after 500 ms and then one every 2000 ms, e.g. at
            // 0.5 s, 2.5 s and 4.5 s, until cancelled.
            pollTimer.schedule(pollTask, 500, 2 * 1000);
        }
    }

    /**
     * Counts failed query results across ticks; shared with PollResultListener and reset to 0 when
     * a wait ends by reaching maxCount or by the countdown finishing.
     */
    static int pollCount = 0;
    private static Timer pollTimer;
    private static TimerTask pollTask;

    /**
     * maxCount is the number of failed queries allowed before giving up: 3 from the cancel button,
     * 6 from the complete button.
     */
    private void startCountDown(final int maxCount) {
        LogUtil.log("startCheckOrder：" + maxCount);
        adkPayLayout.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);
        // Lasts the wy_check_order_refresh integer in seconds, converted to milliseconds, with one
        // tick per second; a value of 10 would give 10000 ms.
        countDownTimer = new CountDownTimer(SdkUtils.getInteger(SdkUtils.getResourceId("wy_check_order_refresh", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9400 ms left shows 9.
                countDownView.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Running out without a success result counts as failure; the counter is cleared
                // so a later wait starts from zero.
                pollCount = 0;
                finishWithResult();
            }
        }.start();
        // Without an order id nothing is queried, so only the countdown runs and the wait ends
        // when it finishes.
        if (orderId != null && !orderId.equals("")) {
            startPolling(orderId, maxCount);
        }
    }

    /**
     * Clears the return-to-game flag and closes the pay activity; for a non-original package the
     * channel is also asked to check this order's state.
     */
    private void leavePayPage() {
        WyMiddle.isReturnGame = false;
        WyMiddle.removePayActivity();
        if (!FusionUtil.getInstance().isOriginalPackage()) {
            OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        }
    }

    /**
     * Cancels the countdown, timer and task and nulls each, so a later call finds nothing to
     * cancel; then reports one of success or failure to the global pay listener if one is set.
     */
    final void finishWithResult() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (paySuccess) {
            if (WyMiddle.sPayCallbackListener != null) {
                WyMiddle.sPayCallbackListener.onSuccess(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_success", "string")));
            }
        } else {
            if (WyMiddle.sPayCallbackListener != null) {
                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
            }
        }
        leavePayPage();
    }

    /**
     * 订单查询
     *
     * @param outOrder 订单号
     */
    public void checkOrder(String outOrder, CallBackListener<String> listener) {
        // Sends an order query and maps the reply to one listener call: onSuccess only for status
        // "ok" with pay_status "1", and onFail for pay_status "0", a non-ok status, a null body,
        // an exception while reading it, or a request error.
        resultListener = listener;
        ApiRequestManager.getInstance().checkOrder(RequestBuilder.getInstance().orderQuery(outOrder), new WyObserver<ResponseBody>() {

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                LogUtil.log("订单查询错误，请检查");
                if (resultListener != null) {
                    resultListener.onFail("fail");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultCheckOrderBody resultBody = getBody(ResultCheckOrderBody.class);
                    if (resultBody != null) {
                        if (resultBody.getStatus().equals("ok")) {
                            // Stays empty when the order or its pay status is missing, which
                            // matches neither branch below.
                            String pay_status = "";

                            if (resultBody.getOrder() != null) {
                                if (resultBody.getOrder().getId() != null) {
                                    resultBody.getOrder().getId();
                                }
                                if (resultBody.getOrder().getAmount() != null) {
                                    resultBody.getOrder().getAmount();
                                }
                                if (resultBody.getOrder().getPay_status() != null) {
                                    pay_status = resultBody.getOrder().getPay_status();
                                }
                            }

                            // A pay_status other than "1" or "0", including empty, calls neither
                            // method, so PollResultListener does not count that query as a
                            // failure.
                            if (pay_status.equals("1")) {
                                if (resultListener != null) {
                                    resultListener.onSuccess("success");
                                }
                            } else if (pay_status.equals("0")) {
                                if (resultListener != null) {
                                    resultListener.onFail("fail");
                                }
                            }
                        } else {
                            //失败code
                            if (resultListener != null) {
                                resultListener.onFail("fail");
                            }
                            // The server's error message is logged after the failure is reported.
                            LogUtil.logError(resultBody.getErrmsg());
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onFail("fail");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (resultListener != null) {
                        resultListener.onFail("fail");
                    }
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout by resource name, with the fragment itself as the root view's touch
        // listener.
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_check_order", "layout"), container, false);
        view.setOnTouchListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument key is read from a string resource, the same key SplPayFragment uses
            // when it creates this fragment; the global order id is then cleared after being
            // copied here.
            orderId = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")));
            WyMiddle.wyOrderId = "";
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Consumes only the ACTION_UP event of the back key; its ACTION_DOWN and all other keys
        // return false.
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return  true;
                }else{
                    return false;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each click compares the view id with ids looked up by resource name; data becomes the
        // maxCount of failed queries allowed.
        int data = 0;
        if (view.getId() == SdkUtils.getResourceId("wy_already_cancel_pay_tv", "id")) {
            data = 3;
            startCountDown(data);
        } else if (view.getId() == SdkUtils.getResourceId("wy_already_complete_pay_tv", "id")) {
            data = 6;
            startCountDown(data);
        } else if (view.getId() == SdkUtils.getResourceId("wy_please_call_customer_q_tv", "id")) {
            try {
                // Opens a chat with the configured service contact through its app URL scheme; the
                // pay page is left whether or not an app handles the intent, with a toast when
                // none does.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SdkConfig.serviceQq + "&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                leavePayPage();
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                leavePayPage();
            }
        }
    }
}
