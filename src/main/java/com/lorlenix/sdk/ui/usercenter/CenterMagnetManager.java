/*
 * Keeps one full-screen, transparent CenterMagnetView over an activity's content frame.
 * attachToActivity or attachToParent records the target FrameLayout, show() builds the view once
 * and adds it there, and a later attach moves the view to the new parent. hide() drops the view
 * reference at once and removes the old view later on the main thread, where it also lets go of a
 * finished activity and its layout. The view, parent and activity are fields of the single
 * instance from getInstance().
 */
package com.lorlenix.sdk.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlenix.sdk.utils.SdkUtils;

public class CenterMagnetManager {
    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CenterMagnetManager sInstance;
    private CenterMagnetView magnetView;
    private FrameLayout parentLayout;
    /**
     * Set only by attachToActivity; hide() reads it to tell whether the page is finishing or
     * destroyed.
     */
    private Activity activity;

    private CenterMagnetManager() {
    }

    /**
     * The lock makes the null check and the creation one step, so concurrent show() calls build
     * one view; a show() while a view exists does nothing.
     */
    private void attachMagnetView(Context context) {
        synchronized (this) {
            if (magnetView != null) {//已显示MagnetView
                return;
            }
            magnetView = new CenterMagnetView(context.getApplicationContext(),activity);
            FrameLayout.LayoutParams lp = createLayoutParams();
            magnetView.setLayoutParams(lp);
            magnetView.setBackgroundColor(Color.TRANSPARENT);

            // With no parent recorded yet, the view stays unattached until attachToParent adds it.
            addMagnetView(magnetView);
        }
    }

    private void addMagnetView(CenterMagnetView magnetView) {
        if (this.parentLayout == null) {
            return;
        }
        this.parentLayout.addView(magnetView);
    }


    /**
     * Returns the activity's android.R.id.content frame, or null for a null activity or when the
     * lookup throws; attachToParent treats null as no parent.
     */
    private FrameLayout findContentView(Activity activity) {
        if (activity == null) {
            return null;
        }
        FrameLayout frameLayout = null;
        try {
            frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameLayout;
    }


    public static CenterMagnetManager getInstance() {
        if (sInstance == null) {
            synchronized (CenterMagnetManager.class) {
                if (sInstance == null) {
                    sInstance = new CenterMagnetManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * The wrap-content sizes are overwritten with match-parent, so the view covers its whole
     * parent.
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                width, height);
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        return lp;
    }

    public CenterMagnetManager show() {
        attachMagnetView(SdkUtils.getAppContext());
        return this;
    }

    public CenterMagnetManager attachToActivity(Activity activity) {
        this.activity = activity;
        return attachToParent(this.findContentView(activity));
    }

    /**
     * With no view yet, only the parent reference is recorded; a null parent leaves the view and
     * the parent that holds it as they are, so a later attach can move it.
     */
    public CenterMagnetManager attachToParent(FrameLayout parentLayout) {
        if (parentLayout == null || magnetView == null) {
            if (magnetView == null) {
                this.parentLayout = parentLayout;
            }
            return this;
        }
        /**
         * 父布局未发现变化,不进行操作
         */
        if (magnetView.getParent() == parentLayout) {
            return this;
        }
        /**
         * 从当前父布局中，移除MagnetView
         */
        if (this.parentLayout != null){
            // Removal happens only when the recorded parent still holds the view, before it is
            // added to the new parent below.
            if (magnetView.getParent() == this.parentLayout){
                this.parentLayout.removeView(magnetView);
            }
        }
        /**
         * 将MagnetView加入新的父布局中
         */
        this.parentLayout = parentLayout;
        parentLayout.addView(magnetView);
        return this;
    }

    public CenterMagnetManager setVisible(boolean visible) {
        if (magnetView != null) {
            // GONE hides the view and takes no layout space; the view and its parent are kept, so
            // setVisible(true) brings it back.
            magnetView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Throws if called before show() or after hide(), since magnetView is then null.
     */
    public void setNotification(String info,String showInfo){
        magnetView.setNotificationImWithRedView(info,showInfo);
    }

    public CenterMagnetManager hide() {
        // Cleared at once, even when the view was not attached, so a show() right after builds a
        // fresh view; the posted removal only removes the old one.
        final CenterMagnetView oldView = magnetView;
        magnetView = null;
        // Removal is posted to the main looper, so hide() returns before the view actually leaves
        // its layout.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已销毁且没有新的小球时，不再持有该页面和它的布局
                        if (magnetView == null && activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                            // The field is read when the task runs, so a show() made after hide()
                            // keeps the activity and layout. Because this runs before the removal
                            // below, a finishing page clears parentLayout first and the removal is
                            // then skipped.
                            activity = null;
                            parentLayout = null;
                        }
                        if(oldView == null){
                            return;
                        }
                        /**
                         * 可以确定，已经不需要MagnetView了，所以，可以magnetView.onDetach
                         */
                        if (ViewCompat.isAttachedToWindow(oldView) && parentLayout != null) {
                            // Only a view still attached to a window is handled; onDetach is
                            // called on it before it leaves the layout.
                            oldView.onDetach();
                            parentLayout.removeView(oldView);
                        }
                    }
                });

        return this;
    }
}
