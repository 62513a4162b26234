/*
 * Shows a payment-method picker for an already created order and drives the payment from the
 * user's choice. onCreate reads the order id and order body from the arguments, initViews turns
 * each payment method into a map row for MyAdapter, and the continue button sends the selected
 * method to the presenter's queryOrderExtra. The presenter then calls either showPopup, which
 * opens a popup dialog and moves on to onPayResult on success, or onPayResult directly.
 * onPayResult opens an external URL or replaces this fragment with SplPayFragment, while failure
 * and cancel report through WyMiddle.sPayCallbackListener and close the pay activity.
 */
package com.lorlenix.sdk.user.order.local;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.sdk.net.result.ResultOrderExtra.ResultOrderExtraPopup;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.user.order.spl.SplPayFragment;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPayFragment extends BaseFragment implements LocalPayView, View.OnClickListener {

    private LocalPayPresenterContract presenter;
    /**
     * Set once a payment hand-off starts and never cleared in this class, so after that
     * startPayOnce ignores repeat calls and the close button no longer cancels.
     */
    private boolean isPaying = false;
    /**
     * Starts as an empty string and is replaced from the arguments in onCreate; it goes to the
     * order-extra query, the SplPayFragment arguments and WyMiddle.wyOrderId.
     */
    private String orderId = "";

    /**
     * Deserialized from the arguments; when it is null no method list is built, and pressing
     * continue reports "resultCreateOrderBody is null" as a payment failure.
     */
    private ResultCreateOrderBody orderBody;

    private void markPaying() {
        isPaying = true;
    }

    public static LocalPayFragment newInstance() {
        return new LocalPayFragment();
    }

    /**
     * One map per payment method, in the same order as the order's pay_method list, so a list
     * position is also an index into that list.
     */
    private ArrayList<Map<String, Object>> payMethodData;
    /**
     * Starts at 0, matching the adapter's first highlighted row, and is updated only by the
     * adapter's select callback.
     */
    private int selectedIndex = 0;

    /**
     * The index must lie within the pay_method list; this holds while it comes from a row of the
     * adapter built from that same list.
     */
    private void payWithMethod(int index) {
        if (orderBody != null) {
            ResultCreateOrderPaymentMethod resultCreateOrderPaymentMethod = orderBody.getOrder().getPay_method().get(index);
            if (resultCreateOrderPaymentMethod != null) {
                if (checkPresenter()) {
                    // The method's popup value is passed in the is_main slot, which comes back
                    // unchanged to onPayResult and is checked there for "1".
                    presenter.queryOrderExtra(orderId,
                            resultCreateOrderPaymentMethod.getType(),
                            resultCreateOrderPaymentMethod.getOrder_url(),
                            resultCreateOrderPaymentMethod.getPopup());
                }
            } else {
                onPayFail("resultCreateOrderPaymentMethod is null");
            }
        } else {
            onPayFail("resultCreateOrderBody is null");
        }
    }

    private LinearLayout payLayout;
    private ImageView closeIcon;
    private Button continueButton;
    private ListView payListView;

    /**
     * Views are found by resource names resolved at runtime through SdkUtils.getResourceId; the
     * method list is built before the panel and button are styled.
     */
    private void initViews(View root) {
        payLayout = root.findViewById(SdkUtils.getResourceId("wy_pay_ll", "id"));
        servicePhoneView = root.findViewById(SdkUtils.getResourceId("wy_customer_service_phone_tv", "id"));
        closeIcon = root.findViewById(SdkUtils.getResourceId("wy_close_pay_iv", "id"));
        continueButton = root.findViewById(SdkUtils.getResourceId("wy_continue_pay_btn", "id"));
        payListView = root.findViewById(SdkUtils.getResourceId("wy_pay_list_view", "id"));

        closeIcon.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        if (orderBody != null && orderBody.getOrder().getPay_method() != null) {
            payMethodData = new ArrayList<>();
            List<ResultCreateOrderPaymentMethod> methods = orderBody.getOrder().getPay_method();
            for (int i = 0; i < methods.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("wy_pay_info_type_title", methods.get(i).getName());

                // A note containing <b> is split around its last bold tag: for "Save <b>10%</b>
                // now", extend1 is "Save ", extend2 is "10%" and extend3 is " now".
                if (!TextUtils.isEmpty(methods.get(i).getNote()) && methods.get(i).getNote().contains("<b>")) {
                    try {
                        String extend1 = methods.get(i).getNote().substring(0, methods.get(i).getNote().lastIndexOf("<b>"));
                        // If there is no </b> after the last <b>, a substring call throws, the
                        // exception is swallowed and the row gets no extend entries, so the
                        // adapter hides its extend area.
                        String extend2 = methods.get(i).getNote().substring(methods.get(i).getNote().lastIndexOf("<b>") + 3, methods.get(i).getNote().lastIndexOf("</b>"));
                        String extend3 = methods.get(i).getNote().substring(methods.get(i).getNote().lastIndexOf("</b>") + 4);
                        item.put("wy_pay_info_type_extend1", extend1);
                        item.put("wy_pay_info_type_extend2", extend2);
                        item.put("wy_pay_info_type_extend3", extend3);
                    } catch (Exception ignored) {

                    }
                } else {
                    // A note with no bold tag goes wholly into extend1; extend2 and extend3 stay
                    // unset, which the adapter treats as empty.
                    if (!TextUtils.isEmpty(methods.get(i).getNote())) {
                        item.put("wy_pay_info_type_extend1", methods.get(i).getNote());
                    } else {
                        item.put("wy_pay_info_type_extend1", "");
                        item.put("wy_pay_info_type_extend2", "");
                        item.put("wy_pay_info_type_extend3", "");
                    }
                }

                item.put("wy_pay_left_icon", methods.get(i).getLogo());
                // The first row starts with the checked icon, matching selectedIndex and the
                // adapter's selectedPosition, which both default to 0.
                item.put("wy_pay_right_icon",
                        SdkUtils.getResourceId(i == 0
                                ? "wy_iv_coupon_true"
                                : "wy_iv_pay_un_check", "drawable"));
                payMethodData.add(item);
            }

            MyAdapter adapter = new MyAdapter(payMethodData, SdkUtils.getAppContext(),
                    SdkUtils.getResourceId("wy_pay_list_item", "layout"));
            payListView.setAdapter(adapter);

            // Only the fragment's selectedIndex changes here; the adapter redraws its own
            // highlight.
            adapter.setOnSelectListener(new MyAdapter.OnSelectListener() {
                @Override
                public void onSelect(View v, int i, boolean isChecked) {
                    selectedIndex = i;
                }
            });
        }

        ViewStyleUtils.applyRoundedBackground(payLayout);
        ViewStyleUtils.applyTintColor(continueButton);
    }

    /**
     * Marks the fragment as paying before the switch to SplPayFragment, so a second call is
     * ignored.
     */
    private void startPayOnce(String url, boolean isWebPay) {
        if (isPaying) return;
        markPaying();
        showSplPayFragment(url, isWebPay);
    }

    /**
     * When no presenter has been attached through setPresenter, logs and toasts an error and
     * returns false so the caller skips the query.
     */
    private boolean checkPresenter() {
        boolean flag = true;
        if (presenter == null) {
            flag = false;
            String tips = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + LocalPayFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.logError(tips);
            ToastUtil.show(tips);
        }
        return flag;
    }

    /**
     * Reports a cancel to the game's pay callback and closes the pay activity; does nothing once a
     * payment has been handed off.
     */
    private void cancelPay() {
        if (isPaying) return;
        CallBackListener<String> sPayCallbackListener = WyMiddle.sPayCallbackListener;
        if (sPayCallbackListener != null)
            sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_already_cancel_pay", "string")));
        closePayActivity();
    }

    private void setCustomerServicePhone() {
        if (servicePhoneView != null) {
            servicePhoneView.setText(SdkConfig.servicePhone);
        }
    }

    /**
     * is_alpha and close_button are on only for "1"; shade-close stays on unless the value is "0",
     * so a missing value leaves it on; going back is allowed only for "1".
     */
    @Override
    public void showPopup(ResultOrderExtraPopup resultOrderExtraPopup, String type, String url, String is_main) {
        boolean isAlpha = resultOrderExtraPopup.getIs_alpha().equals("1");
        boolean isShowClose = resultOrderExtraPopup.getClose_button().equals("1");
        String angle = "0";
        if (resultOrderExtraPopup.getStyle() != null && resultOrderExtraPopup.getStyle().getLandscape() != null) {
            angle = resultOrderExtraPopup.getStyle().getLandscape();
        }

        int width = 0, height = 0;

        // Width and height are dp strings from the style, parsed to integers and converted to
        // pixels; with no style both stay 0.
        if (resultOrderExtraPopup.getStyle() != null) {
            width = ScreenUtil.dp2px(Integer.parseInt(resultOrderExtraPopup.getStyle().getWidth()));
            height = ScreenUtil.dp2px(Integer.parseInt(resultOrderExtraPopup.getStyle().getHeight()));
        }

        String url_real = SdkUtils.urlDecode(resultOrderExtraPopup.getUrl());

        boolean flag1 = true;
        if (resultOrderExtraPopup.getShade_close() != null) {
            flag1 = !resultOrderExtraPopup.getShade_close().equals("0");
        }

        boolean finish_back = false;
        if (resultOrderExtraPopup.getIs_can_back() != null) {
            finish_back = resultOrderExtraPopup.getIs_can_back().equals("1");
        }

        // The dialog opens only for a non-empty decoded URL, otherwise neither onPayResult nor
        // onPayFail runs from here; on success the flow resumes at onPayResult with the original
        // type, url and is_main.
        if (!TextUtils.isEmpty(url_real)) {
            CenterMagnetView.removeSidebar();
            WyMiddle.initPopupDialogFrame(getActivity(), width, height, url_real,
                    flag1, isAlpha, isShowClose, angle, finish_back, type, new CallBackListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            onPayResult(type, url, is_main);
                        }

                        @Override
                        public void onFail(String s) {
                            onPayFail(s);
                        }
                    });
        }
    }

    @Override
    public void setPresenter(LocalPayPresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Prefixes the localized failure text to msg, reports it to the pay callback if one is
     * registered, then closes the pay activity.
     */
    public void onPayFail(String msg) {
        CallBackListener<String> sPayCallbackListener = WyMiddle.sPayCallbackListener;
        if (sPayCallbackListener != null)
            sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:" + msg);
        closePayActivity();
    }

    @Override
    public void onPayResult(String type, String url, String is_main) {
        if (!TextUtils.isEmpty(is_main) && is_main.equals("1")) {
            WyMiddle.isReturnGame = true;
            WyMiddle.wyOrderId = orderId;
            closePayActivity();
            SdkUtils.openUrl(url);
        } else {
            // Otherwise the type must contain "h5" and the URL must be non-empty: "alipay_h5" goes
            // to SplPayFragment without the web pay dialog, while an h5 type naming neither weixin
            // nor alipay sets isReturnGame and asks for the dialog; anything else is a
            // configuration failure.
            if (type.contains("h5") && !url.equals("")) {
                if (type.contains("weixin") || type.contains("alipay")) {
                    startPayOnce(url, false);
                } else {
                    WyMiddle.isReturnGame = true;
                    startPayOnce(url, true);
                }
            } else {
                onPayFail("支付配置异常");
                ToastUtil.show("支付配置异常");
            }
        }
    }

    /**
     * The bundle keys for order id and pay URL are string resources resolved at runtime, so
     * SplPayFragment must read them through the same resources; the new fragment replaces this one
     * in the wy_base_fragment container.
     */
    public void showSplPayFragment(String payUrl, boolean isShowWebPayDialog) {
        Fragment fragment = SplPayFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), orderId);
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_pay_url", "string")), payUrl);
        bundle.putBoolean("is_show_web_pay", isShowWebPayDialog);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initViews has already bound servicePhoneView.
        setCustomerServicePhone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // SdkUtils.isFastClick filters rapid repeat taps before either button is handled.
        if (!SdkUtils.isFastClick()) {
            if (view.getId() == SdkUtils.getResourceId("wy_close_pay_iv", "id")) {
                cancelPay();
            } else if (view.getId() == SdkUtils.getResourceId("wy_continue_pay_btn", "id")) {
                payWithMethod(selectedIndex);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments orderId stays empty and orderBody stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            WyPayInfo info = arguments.getParcelable("paymentInfo");
            orderId = arguments.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")));
            orderBody = (ResultCreateOrderBody) arguments.getSerializable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_info", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId(
                "wy_dialog_local_pay",
                "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Used by the failure, cancel and is_main paths to close the pay activity.
     */
    public void closePayActivity() {
        WyMiddle.removePayActivity();
    }
}
