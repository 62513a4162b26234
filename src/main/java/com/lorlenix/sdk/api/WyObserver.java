/*
 * Base Observer for network calls that manages a loading dialog and keeps the response text. The
 * info constructor shows a loading dialog on the top activity, or on WyMiddle.mainActivity, unless
 * this is a channel package or the call is off the main thread. onNext, onError and onComplete
 * each dismiss the dialog. onNext stores a ResponseBody's text, which getData pretty-prints and
 * getBody parses. Subclasses must call super in these three callbacks.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.dialog.DialogManager;
import com.lorlenix.sdk.utils.ParamUtil;
import com.lorlenix.sdk.utils.JsonUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

public abstract class WyObserver<T> implements Observer<T> {
    private String data = "";
    /**
     * Stays true only when the info constructor is used; the no-arg constructor clears it.
     */
    private boolean mIsShowToast = true;

    public WyObserver() {
        // The no-arg form shows no loading dialog and no error toast.
        mIsShowToast = false;
    }

    public WyObserver(String info) {
        if (FusionUtil.getInstance().isChannelPackage()) {
            // 渠道化打包不显示loading框
            return;
        }
        String tip = info;
        if (TextUtils.isEmpty(tip)) {
            // A null or empty info falls back to the wy_loading_dialog_loading string resource.
            tip = SdkUtils.getStringById(SdkUtils.getResourceId("wy_loading_dialog_loading", "string"));
        }

        Activity activity = null;
        if (ActivityStack.getInstance().getTopActivity() != null) {
            activity = ActivityStack.getInstance().getTopActivity();
        } else if (WyMiddle.mainActivity != null) {
            activity = WyMiddle.mainActivity;
        }

        if (activity != null) {
            // Off the main thread no dialog is shown, though the later dismiss calls still run.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 主线程才显示 loading
                DialogManager.getInstance().showLoading(activity, "", tip);
            }
        }
    }

    public String getData() {
        if (!TextUtils.isEmpty(data)) {
            // An empty data value is returned as "" without formatting.
            return JsonUtil.prettyPrint(data);
        }
        return data;
    }

    public <B> B getBody(Class<B> clazz) {
        // Before onNext, or when T is not a ResponseBody, this parses the empty string.
        return JsonUtil.fromJson(data, clazz);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @CallSuper
    @Override
    public void onNext(T t) {
        DialogManager.getInstance().dismissLoading();
        if (t instanceof ResponseBody) {
            // Items of any other type leave data unchanged.
            data = ParamUtil.getBodyString((ResponseBody) t);
        }
    }

    @CallSuper
    @Override
    public void onError(Throwable e) {
        DialogManager.getInstance().dismissLoading();
        if (mIsShowToast) {
            String errorMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
            // The toast text ends with the throwable's toString, which includes its class and
            // message.
            ToastUtil.showErrorToast(errorMsg + ",msg:" + e);
        }
    }

    @CallSuper
    @Override
    public void onComplete() {
        DialogManager.getInstance().dismissLoading();
    }
}
