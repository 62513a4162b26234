/*
 * Generic result callback: onSuccess carries the typed value, onFail a message.
 */
package com.lorlenix.sdk.api.listener;

/**
 * 通用回调
 */
public interface CallBackListener<T> {

    void onSuccess(T t);

    void onFail(String msg);
}
