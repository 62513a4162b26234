/*
 * Keeps one shared stack of mini game popup frames and the container view they live in. add builds
 * and shows a new MiniGameDialogFrame, pushes it onto popupFrameLyList, bumps popupCount and makes
 * it frameLy, the top frame that show, hide and setVisibility act on. remove runs on the main
 * looper and pops either the top frame or every frame, hiding those still attached. attach records
 * the container, and the list-based removal hides nothing while mContainer is null, so attach
 * should come first.
 */
package com.lorlenix.sdk.subscribe.MiniGame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.subscribe.MiniGame.dialog.MiniGameDialogFrame;

import java.util.ArrayList;
import java.util.List;

public class MiniGameFrameView {

    private static volatile MiniGameFrameView mInstance;
    private MiniGameDialogFrame frameLy;
    private FrameLayout mContainer;
    private int popupCount = 0;
    private List<MiniGameDialogFrame> popupFrameLyList = new ArrayList<>();

    private MiniGameFrameView() {
    }

    /**
     * Double-checked locking on the volatile mInstance creates the single instance lazily, so
     * every caller shares the same stack and container.
     */
    public static MiniGameFrameView get() {
        if (mInstance == null) {
            synchronized (MiniGameFrameView.class) {
                if (mInstance == null) {
                    mInstance = new MiniGameFrameView();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null when the activity is null or the lookup throws, which attach then stores as a
     * null container.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (null == activity) {
            return null;
        }

        FrameLayout parent;
        try {
            // android.R.id.content is the FrameLayout that holds the activity's own content view.
            parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parent;
    }

    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Same as the overload below, with a null callback.
     */
    public MiniGameFrameView add(Activity activity, int width, int height, String url, boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn, String landscape, boolean isRemoveSidebar, boolean isCanBack) {
        ensureMiniPlayer(activity,width, height, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isRemoveSidebar, isCanBack, null);
        return this;
    }


    public MiniGameFrameView add(Activity activity, int width, int height, String url, boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn, String landscape, boolean isRemoveSidebar, boolean isCanBack, CallBackListener<String> callback) {
        ensureMiniPlayer(activity,width, height, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isRemoveSidebar, isCanBack, callback);
        return this;
    }

    /**
     * Every call creates a new frame even when one is showing, so popups stack; the lock keeps
     * frameLy, the count and the list updated together across concurrent add calls.
     */
    private void ensureMiniPlayer(Activity activity, int width, int height, String url, boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn, String landscape, boolean isRemoveSidebar, boolean isCanBack, CallBackListener<String> callback) {
        synchronized (this) {
            frameLy = new MiniGameDialogFrame();
            frameLy.showPopupDialog(activity, width,height, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isRemoveSidebar, isCanBack,"",callback);
            // popupCount and the list grow together here and shrink together in remove, so the
            // count always equals the list size and the top frame sits at index popupCount - 1.
            popupCount++;
            popupFrameLyList.add(frameLy);
        }
    }

    private void addViewToWindow(MiniGameDialogFrame frameLy) {
        if (null == mContainer) {
            return;
        }
        mContainer.addView(frameLy.getView());
    }

    /**
     * The work is posted to the main looper, so the removal happens after this method returns and
     * the fields change on the UI thread.
     */
    public MiniGameFrameView remove(final boolean isCloseAllView) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frameLy != null) {
                    if (popupFrameLyList.size() > 0) {
                        // With exactly one popup, a close-all request falls through to the
                        // top-only branch, which has the same effect.
                        if (isCloseAllView && popupFrameLyList.size() > 1) {
                            //全部移除
                            for (int i = popupFrameLyList.size() - 1; i >= 0; i--) {
                                // Walks from the top entry down, so each entry is checked once.
                                if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(i).getView())) {
                                    if (mContainer != null) {
                                        popupFrameLyList.get(i).onRemove();
                                        popupFrameLyList.get(i).getView().setVisibility(View.GONE);
                                        popupCount--;
                                    }
                                }
                            }
                            // The list and count are reset even for frames left in place because
                            // they were detached or mContainer was null.
                            popupFrameLyList.clear();
                            popupCount = 0;
                            frameLy = null;
                        } else {
                            //移除最上层
                            if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(popupCount - 1).getView())) {
                                if (mContainer != null) {
                                    popupFrameLyList.get(popupCount - 1).onRemove();
                                    popupFrameLyList.get(popupCount - 1).getView().setVisibility(View.GONE);
                                    popupFrameLyList.remove(popupCount-1);
                                    popupCount--;
                                    // The popup below, if any, becomes the one show and hide act on.
                                    frameLy = popupCount > 0 ? popupFrameLyList.get(popupCount - 1) : null;
                                }
                            }
                        }
                    } else {
                        // Reached when frameLy is set but the list is empty; unlike the list
                        // branches, this detaches the view from mContainer instead of hiding it,
                        // and notifies WyMiddle.
                        frameLy.onRemove();
                        mContainer.removeView(frameLy.getView());
                        frameLy = null;
                        WyMiddle.removePopup(false);
                    }
                }
            }
        });
        return this;
    }


    public MiniGameFrameView attach(Activity activity) {
        attach(getActivityRoot(activity));
        return this;
    }

    /**
     * Despite the name, this always sets the top popup's view to GONE.
     */
    public MiniGameFrameView setVisibility() {
        if (frameLy != null) {
            frameLy.getView().setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Shows the top popup and records the visible state in SdkConfig.
     */
    public MiniGameFrameView show() {
        if (frameLy != null) {
            frameLy.showPopup();
            SdkConfig.miniGameHidden = false;
        }
        return this;
    }

    /**
     * Hides the top popup, records it as hidden and reports exit to the registered mini game
     * listener.
     */
    public MiniGameFrameView hide() {
        if (frameLy != null) {
            frameLy.hidePopup();
            SdkConfig.miniGameHidden = true;
            if (WySDK.mMiniGameListener != null) {
                WySDK.mMiniGameListener.onExit();
            }
        }
        return this;
    }

    /**
     * Only changes the recorded container; it never adds the current popup's view to vg.
     */
    public MiniGameFrameView attach(FrameLayout vg) {
        if (null == vg) {
            mContainer = vg;
            return this;
        }

        // With no popup yet there is no view to move, so the container is just stored.
        if (null == frameLy) {
            mContainer = vg;
            return this;
        }

        // If the top view already sits in vg, nothing changes.
        if (frameLy.getView() != null && frameLy.getView().getParent() != null) {
            if (frameLy.getView().getParent() == vg) {   // 相等的时候不用处理
                return this;
            }
        }

        // 有父容器的，先从父容器移除
        if (null != mContainer && frameLy.getView() != null && frameLy.getView().getParent() != null) {
            // removeView on mContainer only detaches the view when mContainer is its actual
            // parent.
            mContainer.removeView(frameLy.getView());
        }

        mContainer = vg;
        return this;
    }
}
