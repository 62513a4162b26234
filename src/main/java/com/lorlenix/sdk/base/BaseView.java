/*
 * View contract that receives its presenter, with the presenter's type given by T.
 */
package com.lorlenix.sdk.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
