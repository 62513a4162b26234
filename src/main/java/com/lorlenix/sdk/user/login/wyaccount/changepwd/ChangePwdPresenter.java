/*
 * Validates and submits a password change. It reads both passwords from the view and requires each
 * to reach a minimum length taken from an integer resource, then sends them encrypted through the
 * request. On an "ok" reply it closes the screen, removes the sidebar and the center ball, reports
 * logout, stores the encrypted new password under the current uid, and switches account one second
 * later. Any other status, an empty body or an exception while reading the reply is shown as a
 * message.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import android.os.Handler;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.net.result.ResultChangePwd.ResultChangePwdBody;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.SdkUtils;

public class ChangePwdPresenter implements ChangePwdPresenterContract {

    private ChangePwdView view;
    private ChangePwdRequest request;

    public ChangePwdPresenter(ChangePwdView view, ChangePwdRequest request) {
        this.view = view;
        this.request = request;
        // Registers itself on the view, which is how the fragment's finish tap reaches submit.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void submit() {
        final String oldPwd = view.getOldPassword();
        final String newPwd = view.getNewPassword();
        // If either password is shorter than the configured minimum, submit stops here with the
        // length message and sends nothing; with a minimum of 6, a 5-character old password is
        // rejected even when the new one is long enough.
        if (newPwd.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer"))||oldPwd.length()<SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer"))) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pwd_length", "string")));
            return;
        }
        // Both passwords are sent encrypted; only the new one is final because the callback saves
        // it to AccountDao.
        String encryptedOldPwd=PasswordUtil.encrypt(oldPwd);
        final String encryptedNewPwd=PasswordUtil.encrypt(newPwd);
        request.changePassword(encryptedOldPwd, encryptedNewPwd, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            // Left empty, and it does not call the WyObserver version.
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // getBody parses the response handed to super.onNext into the result type; a
                    // null result is shown as a failure message.
                    ResultChangePwdBody body = getBody(ResultChangePwdBody.class);
                    if (body==null){
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail", "string"))+",msg:resultChangePwdBody is null");
                    }else {
                        // A null status throws here and lands in the catch, which shows the
                        // failure string followed by the exception.
                        if (body.getStatus().equals("ok")) {
                            view.closeChangePwd();
                            CenterMagnetView.removeSidebar();
                            WyMiddle.removeCenterBall();
                            if (WySDK.sSwitchAccountListener != null) {
                                WySDK.sSwitchAccountListener.onLogout();
                            }
                            // The saved credential is the encrypted new password, matching what
                            // was sent to the server; rows are keyed by uid.
                            AccountDao.updatePassword(SdkConfig.loginUid, encryptedNewPwd);
                            // new Handler() binds to the looper of the thread running onNext;
                            // switchAccount runs 1000 ms after the logout steps above.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    WySDK.switchAccount();
                                }
                            },1000);
                        } else {
                            LogUtil.logError(body.getErrmsg());
                            view.showMsg(body.getErrmsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail", "string"))+",msg:"+e);
                    LogUtil.logError("Exception:" + e);
                }
            }
        });

    }
}
