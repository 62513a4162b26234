/*
 * Runs three login flows (visitor, saved-token auto-login and Weixin-code login). Each flow asks
 * the LoginModel for a network request and handles the ResponseBody in an anonymous WyObserver.
 * Every onNext parses a ResultLoginBody. When the status is "ok" and a user is present, account
 * data is saved through the model and a UserInfo goes to the VisitorView. Most other outcomes show
 * a message and close the view, apart from "relogin", which keeps it open. The view and model are
 * set once in the constructor and shared by every callback.
 */
package com.lorlenix.sdk.user.login.visitor;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * Holds no login state of its own, only the view it updates and the model that performs requests
 * and storage.
 */
public class VisitorLoginPresenter implements LoginPresenter {

    private VisitorView view;
    private LoginModel model;

    /**
     * Calls view.setPresenter(this) before returning, so the view can reach this presenter from
     * then on. A null view throws a NullPointerException here.
     */
    public VisitorLoginPresenter(VisitorView view, LoginModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    /**
     * Nothing is prepared here; each flow begins only when one of the request methods below is
     * called.
     */
    @Override
    public void start() {

    }

    /**
     * Runs after a successful visitor login. It shows the returned name and password on the view,
     * then stores the account through the model with the password passed through
     * PasswordUtil.encrypt, the token, the wy_login_type_visitor string and an empty last field.
     * Only then does it call view.prepareLogin.
     */
    private void saveVisitorAccount(UserInfo userinfo, ResultLoginBody resultLoginBody) {
        String username = resultLoginBody.getUser().getName();
        String password = resultLoginBody.getUser().getPassword();

        view.showAccount(username);
        view.showPassword(password);

        model.saveAccountInfo(resultLoginBody.getUser().getId(),username, PasswordUtil.encrypt(password), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "");
        view.prepareLogin(userinfo, resultLoginBody);
    }

    /**
     * Runs after a successful token login. It stores only the id and token through saveCredentials
     * and reports to view.onLoginResult, without showing the account or password.
     */
    private void saveTokenSession(UserInfo userinfo, ResultLoginBody resultLoginBody) {
        model.saveCredentials(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
        view.onLoginResult(userinfo, resultLoginBody);
    }

    /**
     * Stores the account the same way as the visitor path but with the wy_login_type_wx string. It
     * then reports straight to view.onLoginResult instead of showing the account and calling
     * prepareLogin.
     */
    private void saveWxAccount(UserInfo userinfo,ResultLoginBody resultLoginBody) {
        String username = resultLoginBody.getUser().getName();
        String password = resultLoginBody.getUser().getPassword();
        model.saveAccountInfo(resultLoginBody.getUser().getId(), username, PasswordUtil.encrypt(password), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")), "");

        view.onLoginResult(userinfo, resultLoginBody);
    }

    /**
     * Asks the model for a visitor login with no input values. The reply leads to one of four
     * outcomes: success, missing user, non-ok status, or a null or unparseable body.
     */
    @Override
    public void requestVisitorLogin() {
        model.requestVisitorLogin(new WyObserver<ResponseBody>("") {

            // Left empty, so the Disposable is not kept and this request cannot be cancelled from
            // here.
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                // The base observer's onNext runs before getBody parses the reply.
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody=getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        // A null status throws here; the catch block below then shows the
                        // wy_login_fail text with the exception and closes the view.
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // A created value of "1" makes the fusion layer register the id
                                // under "visitor". If WySDK has a register listener, it also
                                // receives the id and token. Afterwards, and for any other value,
                                // the normal save runs. A null created value throws into the
                                // catch.
                                if (resultLoginBody.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("visitor", resultLoginBody.getUser().getId());
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                // The UserInfo keeps the password as returned, unlike the stored
                                // copy, and records the current time in milliseconds.
                                UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(),resultLoginBody.getUser().getName(),resultLoginBody.getUser().getPassword(),resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "", System.currentTimeMillis());
                                saveVisitorAccount(userInfo,resultLoginBody);
                            }else {
                                // A missing user object shows wy_login_fail plus a fixed reason
                                // and closes the view; this path writes nothing to LogUtil.
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody.getUser() is null");
                                view.close();
                            }
                        } else {
                            // Any non-ok status shows the server's errmsg as it is, logs it and
                            // closes the view.
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.log(resultLoginBody.getErrmsg());
                            view.close();
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody is null");
                        view.close();
                    }
                } catch (Exception e) {
                    // Exceptions thrown by view or model calls inside saveVisitorAccount also land
                    // here, so a save that stops partway still closes the view.
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                    view.close();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Request errors only close the view here, with no message, whereas the other two
                // flows show and log one.
                super.onError(e);
                view.close();
            }

            @Override
            public void onComplete() {
                super.onComplete();

            }
        });
    }

    /**
     * Logs in again with a saved UserInfo's uid, account, password and token. The same userInfo
     * object is updated in place with the server's id and token and an empty phone, then saved and
     * reported. Callers holding that object therefore see the new values.
     */
    @Override
    public void autoLogin(final UserInfo userInfo) {
        model.requestTokenLogin(userInfo.getUid(), userInfo.getAccount(), userInfo.getPwd(), userInfo.getToken(), new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody=getBody(ResultLoginBody.class);

                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // Both id and token are replaced from the reply before
                                // saveTokenSession stores them.
                                userInfo.setUid(resultLoginBody.getUser().getId());
                                userInfo.setToken(resultLoginBody.getUser().getToken());
                                userInfo.setPhone("");
                                saveTokenSession(userInfo,resultLoginBody);
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody.getUser() is null");
                                LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody.getUser() is null");
                                view.close();
                            }
                        } else if (resultLoginBody.getStatus().equals("relogin")) {
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.log(resultLoginBody.getErrmsg());
                            view.openSwitchAccount(userInfo);
                        } else {
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.log(resultLoginBody.getErrmsg());
                            view.close();
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody is null");
                        LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody is null");
                        view.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                    LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                    view.close();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Unlike the visitor flow, errors are shown and logged with the wy_login_fail text
                // before the view closes.
                super.onError(e);
                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                view.close();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Exchanges the given code for a login through the model. Success follows the visitor flow,
     * except that registration uses the "weixin" tag and the save goes through saveWxAccount.
     */
    @Override
    public void loginWeixin(String code) {
        model.requestWxLogin(code, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody=getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                if (resultLoginBody.getUser().getCreated().equals("1")) {
                                    // Same first-registration rule as the visitor flow: only a
                                    // created value of "1" reports the account to the fusion layer
                                    // and to the WySDK register listener.
                                    FusionUtil.getInstance().fusionRegister("weixin", resultLoginBody.getUser().getId());
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(),resultLoginBody.getUser().getName(),resultLoginBody.getUser().getPassword(),resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "", System.currentTimeMillis());
                                saveWxAccount(userInfo,resultLoginBody);
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody.getUser() is null");
                                LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody.getUser() is null");
                                view.close();
                            }
                        } else {
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.log(resultLoginBody.getErrmsg());
                            view.close();
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody is null");
                        LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + "resultLoginBody is null");
                        view.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown during parsing or during saveWxAccount end here; the
                    // message is shown and logged, then the view closes.
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                    LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + "msg:" + e);
                    view.close();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Errors in this flow use the wy_net_work_error text rather than wy_login_fail.
                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + "," + "msg:" + e);
                LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + "," + "msg:" + e);
                view.close();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

}
