/*
 * Collects a real name and an ID card number, checks them locally, sends them to the server, and
 * reports the result as a toast and through the static WySDK.sCallBackListenerRealName listener
 * when one is set. The account arrives as a Parcelable argument under the wy_key_account_info
 * string key. A tap on finish runs submit, which validates the input and then calls
 * verifyRealName, whose observer handles the reply. A successful reply and the close button both
 * end in closeRealNameView, which hands off to WyMiddle.removeLoginView. Views and ids are looked
 * up by resource name at runtime through SdkUtils.getResourceId, not through generated constants.
 */
package com.lorlenix.sdk.user.login.realname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class RealNameFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout realNameLayout;
    private EditText nameEdit;
    private EditText idCardEdit;
    /**
     * Account being verified, read from the arguments in onCreateView; it stays null when no
     * arguments were given and is passed as is into the request body.
     */
    private UserInfo userInfo;
    private Button finishButton;
    private ImageView closeButton;

    /**
     * 初始化控件
     */
    private void initViews(View rootView) {
        realNameLayout = rootView.findViewById(SdkUtils.getResourceId("wy_real_name_ll", "id"));
        nameEdit = rootView.findViewById(SdkUtils.getResourceId("wy_real_name_et", "id"));
        idCardEdit = rootView.findViewById(SdkUtils.getResourceId("wy_real_id_card_et", "id"));
        finishButton = rootView.findViewById(SdkUtils.getResourceId("wy_finish_btn", "id"));
        closeButton = rootView.findViewById(SdkUtils.getResourceId("wy_close_real_name_btn", "id"));
        // When the login actions include real_name_must, the close button is hidden, so the form
        // can't be closed from it.
        if (SdkConfig.loginActions.contains("real_name_must")) {
            closeButton.setVisibility(View.GONE);
        }
        MarqueTextView.setupEditText(idCardEdit);
        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ViewStyleUtils.applyStyle(realNameLayout);
        ViewStyleUtils.applyStyle(finishButton);

    }

    /**
     * 提交实名信息
     */
    private void submit(UserInfo userInfo) {
        // Both values are trimmed, so input of only spaces counts as empty. The request goes out
        // only when both are non-empty and SdkUtils.isIdCard accepts the number; otherwise a toast
        // asks for correct details and nothing is sent.
        String idCard = getIdCard();
        String realName = getRealName();
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(realName) || !SdkUtils.isIdCard(idCard)) {
            showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_identification_info", "string")));
            return;
        }
        verifyRealName(idCard, realName, userInfo);

    }

    /**
     * 显示信息
     *
     * @param msg 提示内容
     */
    private void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 实名认证请求
     *
     * @param idCard   身份证号
     * @param realName 名字
     * @param userInfo 账号信息
     */
    public void verifyRealName(String idCard, String realName, UserInfo userInfo) {

        // RequestBuilder builds the body from the three values, and the anonymous WyObserver turns
        // the reply into listener calls and toasts. Each listener call checks for null first,
        // because the static listener may not be set.
        ApiRequestManager.getInstance().realName(RequestBuilder.getInstance().buildRealNameBody(idCard, realName, userInfo), new WyObserver<ResponseBody>("") {


            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On a transport failure the listener gets the network error text, then ",msg:",
                // then the throwable's string form, and a log line is written.
                super.onError(e);
                if (WySDK.sCallBackListenerRealName != null) {
                    WySDK.sCallBackListenerRealName.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                }

                LogUtil.logError("实名认证错误，请检查");
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                ResultRealNameBody resultRealNameBody;
                try {
                    // A null parsed result is reported to the listener as a real-name failure with
                    // a fixed message, shown as a toast, and handling stops here.
                    resultRealNameBody = getBody(ResultRealNameBody.class);
                    if (resultRealNameBody == null) {
                        if (WySDK.sCallBackListenerRealName != null) {
                            WySDK.sCallBackListenerRealName.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")) + ",msg:resultRealNameBody is null");
                        }
                        showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")));
                        return;
                    }


                    // Only a status of exactly "ok" counts as success. A null status throws here
                    // and lands in the catch below, which reports a failure to the listener.
                    if (resultRealNameBody.getStatus().equals("ok")) {
                        // The success info is built from the values the user typed, not from the
                        // reply.
                        RealNameInfo realNameInfo = new RealNameInfo(realName, idCard);
                        if (WySDK.sCallBackListenerRealName != null) {
                            WySDK.sCallBackListenerRealName.onSuccess(realNameInfo);
                        }
                        showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_success", "string")));
                        // Passes the userInfo field, which is the account from the arguments, with
                        // an empty error string; the transition override with 0, 0 turns off the
                        // activity animation.
                        closeRealNameView(true, RealNameFragment.this.userInfo, "");
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        // Any other status forwards the server's errmsg unchanged to the listener,
                        // the log and the toast.
                        if (WySDK.sCallBackListenerRealName != null) {
                            WySDK.sCallBackListenerRealName.onFail(resultRealNameBody.getErrmsg());
                        }
                        LogUtil.log(resultRealNameBody.getErrmsg());
                        showMsg(resultRealNameBody.getErrmsg());
                    }
                } catch (Exception e) {
                    if (WySDK.sCallBackListenerRealName != null) {
                        WySDK.sCallBackListenerRealName.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")) + ",msg:" + e);
                    }
                    e.printStackTrace();
                }


            }

        });
    }

    /**
     * 关闭实名弹出框
     */
    public void closeRealNameView(boolean isSuccess, UserInfo userInfo, String error) {
        WyMiddle.removeLoginView(isSuccess, userInfo, error);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_real_name", "layout"), container, false);
        rootView.setOnTouchListener(this);

        Bundle bundle = getArguments();
        if (null != bundle)
            userInfo = bundle.getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view takes focus so it receives key events. Returning true consumes the release
        // of the back key, while other keys and the back key's press return false and pass on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:

                            return true;

                        default:
                            break;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public String getIdCard() {
        return idCardEdit.getText().toString().trim();
    }

    public String getRealName() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Ids are matched by resource name, so these names must match the ones bound in initViews.
        // Closing passes true and the argument account, the same values the success path passes.
        if (v.getId() == SdkUtils.getResourceId("wy_close_real_name_btn", "id")) {
            closeRealNameView(true, userInfo, "");
        } else if (v.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
            submit(userInfo);
        }
    }
}
