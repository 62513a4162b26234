package com.lorlenix.sdk.user.login.first;

/**
 * 第一层登录界面的Model，暂无数据操作（帐号列表由FirstLoginPresenterImpl直接读取）
 */
public class FirstLoginModel {
}
