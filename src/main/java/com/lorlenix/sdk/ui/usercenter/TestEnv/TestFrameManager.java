/*
 * Holds one TestFrameLy overlay over a chosen FrameLayout, with the same attach, show and hide
 * flow as the magnet manager but without tracking the activity. attachToActivity or attachToParent
 * records the parent, show() builds the frame once and adds it there, and hide() removes the frame
 * and forgets it on the main thread.
 */
package com.lorlenix.sdk.ui.usercenter.TestEnv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.widget.FrameLayout;

import com.lorlenix.sdk.utils.SdkUtils;

public class TestFrameManager {
    private static volatile TestFrameManager sInstance;
    private TestFrameLy frameView;
    private FrameLayout parentLayout;

    private TestFrameManager() {
    }

    /**
     * Locked so the null check and the creation are one step; an existing frame makes show() do
     * nothing.
     */
    private void attachFrameView(Context context) {
        synchronized (this) {
            if (frameView != null) {
                return;
            }
            // Uses the one-argument constructor, the only one that inflates the overlay's content.
            frameView =new TestFrameLy(context.getApplicationContext());
            FrameLayout.LayoutParams lp = createLayoutParams();
            frameView.setLayoutParams(lp);
            frameView.setBackgroundColor(Color.TRANSPARENT);
            // Without a recorded parent the frame is built but not added until attachToParent
            // runs.
            addFrameView(frameView);
        }

    }

    private void addFrameView(TestFrameLy frameView) {
        if (this.parentLayout == null) {
            return;
        }
        this.parentLayout.addView(frameView);
    }


    /**
     * Null for a null activity or a failed lookup; attachToParent then records no parent, or
     * leaves an existing frame where it is.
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


    public static TestFrameManager getInstance() {
        if (sInstance == null) {
            synchronized (TestFrameManager.class) {
                if (sInstance == null) {
                    sInstance = new TestFrameManager();
                }
            }
        }
        return sInstance;
    }


    private FrameLayout.LayoutParams createLayoutParams() {
        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                width, height);
        // Overwrites the wrap-content sizes so the frame fills its parent.
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        return lp;
    }

    public TestFrameManager show() {
        attachFrameView(SdkUtils.getAppContext());
        return this;
    }

    public TestFrameManager attachToActivity(Activity activity) {
        return attachToParent(this.findContentView(activity));
    }

    /**
     * An absent view only records the parent; a null parent leaves the view and the parent that
     * holds it as they are, so a later attach can move it.
     */
    public TestFrameManager attachToParent(FrameLayout parentLayout) {
        if (parentLayout == null || frameView == null) {
            if (frameView == null) {
                this.parentLayout = parentLayout;
            }
            return this;
        }
        /**
         * 父布局未发现变化,不进行操作
         */
        if (frameView.getParent() == parentLayout) {
            return this;
        }
        /**
         * 从当前父布局中，移除TestFrameLy
         */
        if (this.parentLayout != null){
            // The frame is taken out of the recorded parent only when that parent still holds it,
            // before it is added to the new one.
            if (frameView.getParent() == this.parentLayout){
                this.parentLayout.removeView(frameView);
            }
        }
        /**
         * 将TestFrameLy加入新的父布局中
         */
        this.parentLayout = parentLayout;
        parentLayout.addView(frameView);
        return this;
    }


    public TestFrameManager hide() {
        // The frame field is cleared only inside the posted task, so a show() made before that
        // task runs still sees the old frame and builds nothing.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if(frameView == null){
                            return;
                        }
                        /**
                         * 可以确定，已经不需要TestFrameLy了，所以，可以frameView.onReady
                         */
                        if (ViewCompat.isAttachedToWindow(frameView) && parentLayout != null) {
                            frameView.onReady();
                            parentLayout.removeView(frameView);
                        }
                        // Cleared even when the frame was not removed above, because it was
                        // detached from its window or no parent was recorded.
                        frameView = null;
                    }
                });

        return this;
    }
}
