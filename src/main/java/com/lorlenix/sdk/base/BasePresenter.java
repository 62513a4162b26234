/*
 * Minimal presenter contract: a start method with no arguments and no result.
 */
package com.lorlenix.sdk.base;

public interface BasePresenter {

    void start();
}
