package com.lorlenix.sdk.user.login.phone.recover;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * 重置密码
 */
public interface RecoverPwdPresenter extends BasePresenter {
    /**
     * 请求验证码
     */
    void requestCode();

    /**
     * 提交重置
     */
    void submitReset();
}
