/*
 * Runs the payment flow inside one shared dialog that the user cannot cancel. showPayDialog stores
 * the pay info or an existing order id and shows the dialog. onCreate then either opens a
 * payment-status check for that order id, or validates the pay info and starts a PayPresenter that
 * creates an order and calls back showLocalPay or showPayError. showLocalPay places the local
 * payment screen in the dialog's child container. showPayError reports the failure to the game's
 * pay callback, shows the message and removes the dialog. onRemove clears the static instance, so
 * the next payment gets a new dialog from getInstance.
 */
package com.lorlenix.sdk.user.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.user.order.local.LocalPayFragment;
import com.lorlenix.sdk.user.order.local.LocalPayPresenter;
import com.lorlenix.sdk.user.order.local.OrderExtraRemote;
import com.lorlenix.sdk.user.order.spl.CheckPayStatusFragment;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

public class PayDialogFrame extends BaseDialogFragment implements PayDialogView {
    private WyPayInfo payInfo;
    private String orderId;
    /**
     * The shared dialog; onRemove sets it to null, after which getInstance builds a new one.
     */
    public static volatile PayDialogFrame instance;

    /**
     * Double-checked creation under the class lock; the volatile field makes the newly built
     * dialog visible to other threads.
     */
    public static PayDialogFrame getInstance() {
        if (instance == null) {
            synchronized (PayDialogFrame.class) {
                if (instance == null) {
                    instance = new PayDialogFrame();
                }
            }
        }
        return instance;
    }

    /**
     * The listed fields must all be non-empty; if one is empty the error is reported, the dialog
     * removed and false returned.
     */
    private boolean validatePayInfo() {
        if (TextUtils.isEmpty(payInfo.getCpBillNo()) ||  TextUtils.isEmpty(payInfo.getOrderAmount())
                ||  TextUtils.isEmpty(payInfo.getUid())   ||TextUtils.isEmpty(payInfo.getServerId())
                || TextUtils.isEmpty(payInfo.getRoleId())||TextUtils.isEmpty(payInfo.getRoleName())||
                TextUtils.isEmpty(payInfo.getRoleLevel())) {
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_completely", "string"));
            showPayError(msg);
            onRemove();
            return false;
        }
        return true;
    }

    /**
     * Must be called on the object returned by getInstance, since it shows instance rather than
     * this. The fields are stored before show because onCreate reads them, and onCreate runs only
     * once the show transaction executes.
     */
    public void showPayDialog(Activity activity, WyPayInfo payInfo, String orderId, boolean isCostomer) {
        this.payInfo = payInfo;
        this.orderId = orderId;
        // Coin pay makes onCreate skip the pay-info field checks.
        WyMiddle.mIsCoinPay = isCostomer;
        // FusionUtil's amount is updated only when one is given; otherwise its previous value
        // stays.
        if (payInfo != null && payInfo.getOrderAmount() != null) {
            FusionUtil.orderAmount = payInfo.getOrderAmount();
        }
        if (activity != null) {
            instance.show(activity.getFragmentManager(), "pay");
            // Back presses and outside touches do not dismiss the dialog, so closing it goes
            // through code such as onRemove.
            instance.setCancelable(false);
        } else {
            ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_parameter_error", "string")));
            LogUtil.log("支付参数异常，检测到空值参数");
        }
    }

    private void showCheckPayStatus(String order_id) {
        Fragment check = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        // The bundle key is the text of a string resource, so CheckPayStatusFragment must read the
        // order id under that same resource string.
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), order_id);
        check.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(SdkUtils.getResourceId("wy_base_fragment", "id"), check);
        // commitAllowingStateLoss lets the swap go ahead even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showLocalPay(ResultCreateOrderBody resultCreateOrderBody) {
        LocalPayFragment localPayFragment = LocalPayFragment.newInstance();
        Bundle bundle = new Bundle();
        // The local payment screen gets the pay info, the whole order body and its order id;
        // getOrder() is non-null here because PayPresenter checks it before calling.
        bundle.putParcelable("paymentInfo", payInfo);
        bundle.putSerializable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_info", "string")), resultCreateOrderBody);
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), resultCreateOrderBody.getOrder().getId());

        localPayFragment.setArguments(bundle);
        OrderExtraRemote localPayRepo = new OrderExtraRemote();

        // The presenter is built from the repository and the fragment, and this dialog keeps no
        // reference to it.
        new LocalPayPresenter(localPayRepo, localPayFragment);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(SdkUtils.getResourceId("wy_base_fragment", "id"), localPayFragment);
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(SdkUtils.getResourceId("wy_dialog_pay", "layout"), container, false);
    }

    /**
     * PayPresenter calls this from its constructor; the presenter is not stored.
     */
    @Override
    public void setPresenter(PayPresenterContract payPresenterContract) {
    }

    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void showPayError(String msg) {
        // The game's pay callback gets the generic pay-fail string rather than msg; msg itself is
        // only shown to the player.
        CallBackListener<String> payCallbackListener = WyMiddle.sPayCallbackListener;
        if (payCallbackListener != null) {
            payCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
        }
        // Re-enables and shows the center ball before the error is displayed.
        InitUtil.isShowCenterBall = true;
        WyMiddle.showCenterBall();
        // Uses the dialog's own activity first, then the main activity; with neither, the message
        // falls back to a toast.
        Activity activity = null;
        if (getActivity() != null) {
            activity = getActivity();
        } else if (WyMiddle.mainActivity != null) {
            activity = WyMiddle.mainActivity;
        }
        if (activity != null) {
            CommonDialog commonDialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"), msg, new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog1, boolean SureConfirm) {
                    dialog1.dismiss();
                }
            });
            commonDialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
            // The confirm button just closes the error dialog; the cancel and title texts are set
            // empty.
            commonDialog.setCancelText("");
            commonDialog.setTitleText("");
            commonDialog.show();
        } else {
            ToastUtil.show(msg);
        }
        // The error dialog is created on the activity, not inside this dialog, so it stays up
        // after onRemove dismisses this one.
        onRemove();
    }

    /**
     * Dismisses and clears the shared instance; a second call finds it null and does nothing.
     */
    public void onRemove() {
        if (PayDialogFrame.instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    @Override
    public WyPayInfo getPayInfo() {
        // Returns payInfo as is, including null.
        if (payInfo != null) {
            return payInfo;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless transparent style, set in onCreate before the dialog itself is created.
        setStyle(STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
        // An order id takes precedence: a status check is shown and no order is created, even when
        // payInfo is also set.
        if (!TextUtils.isEmpty(orderId)) {
            showCheckPayStatus(orderId);
        } else if (payInfo != null) {
            // Coin payments skip field validation; a failed validation creates no order.
            if (!WyMiddle.mIsCoinPay && !validatePayInfo()) {
                return;
            }
            PayRequestImpl payRequest = new PayRequestImpl();
            PayPresenter payPresenter = new PayPresenter(PayDialogFrame.this, payRequest);
            payPresenter.start();
        } else {
            // With neither an order id nor pay info, the player sees a toast and the error dialog,
            // and the dialog is removed.
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_completely", "string"));
            showMsg(msg);
            showPayError(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
