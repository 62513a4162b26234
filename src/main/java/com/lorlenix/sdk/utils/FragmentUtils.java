/*
 * Swaps a fragment into a container view and pushes the change on the back stack. Commits use
 * commitAllowingStateLoss, so they are not rejected after the activity's state has been saved.
 */
package com.lorlenix.sdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;

public class FragmentUtils {

    /**
     * 替换fragment（已添加的先移除）
     */
    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @IdRes int resId) {
        try {
            // requireNonNull throws NullPointerException on null, which the catch below swallows.
            // This method therefore does nothing for null arguments, while replaceFragmentDirect
            // lets the exception propagate.
            SdkUtils.requireNonNull(fragmentManager);
            SdkUtils.requireNonNull(fragment);
            // An already added fragment is removed in its own committed transaction before the
            // replace transaction is built.
            if (fragment.isAdded()) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            fragmentManager.beginTransaction().replace(resId, fragment).addToBackStack(null).commitAllowingStateLoss();
        } catch (NullPointerException e) {
        }
    }

    /**
     * 替换fragment  直接切换
     */
    public static void replaceFragmentDirect(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @IdRes int resId) {
        SdkUtils.requireNonNull(fragmentManager);
        SdkUtils.requireNonNull(fragment);
        fragmentManager.beginTransaction().replace(resId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
