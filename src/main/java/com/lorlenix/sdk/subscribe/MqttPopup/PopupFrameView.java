/*
 * Keeps one process-wide stack of subscription popup frames in the order they were created. Each
 * add call builds a new PopupDialogFrame, has it show itself for the given activity and pushes it
 * onto popupFrameLyList, which makes it the current frame held in frameLy, while popupCount
 * follows the list size. hide, show and setVisibility act on that current frame. remove pops the
 * top frame or, when asked, hides and discards all of them on the main thread. attach records the
 * container the frames belong to and detaches the current frame's view from an earlier container.
 */
package com.lorlenix.sdk.subscribe.MqttPopup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * @Des :用于管理订阅的悬浮窗对象
 */
public class PopupFrameView {
    /**
     * 外层容器
     */
    private FrameLayout mContainer;
    /**
     * 自己，自己的单例
     */
    private static volatile PopupFrameView mInstance = null;

    /**
     * The current (top) frame, or null when none is open; after an add or a single removal it is
     * the last element of popupFrameLyList.
     */
    private PopupDialogFrame frameLy;
    private List<PopupDialogFrame> popupFrameLyList = new ArrayList<>();
    /**
     * Must equal popupFrameLyList.size(), because remove reads the top frame at index popupCount -
     * 1.
     */
    private int popupCount = 0;//当前页面创建的窗口数量

    private PopupFrameView() {
    }

    /**
     * Looks up the android.R.id.content view of the window's decor view. Returns null for a null
     * activity or when the lookup throws, and attach then stores that null container.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        FrameLayout framelayout = null;
        try {
            framelayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return framelayout;
    }

    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 绑定容器，外层的根布局
     *
     * @param activity
     * @return
     */
    public PopupFrameView attach(Activity activity) {
        FrameLayout container = getActivityRoot(activity);
        attach(container);
        return this;
    }

    /**
     * 绑定容器，外层的根布局
     *
     * @param container
     * @return
     */
    public PopupFrameView attach(FrameLayout container) {
        // With no container or no current frame, the container (even a null one) is only stored.
        // Removals that check mContainer then skip their work.
        if (container == null || frameLy == null) {
            this.mContainer = container;
            return this;
        }
        if (frameLy.getView() != null && frameLy.getView().getParent() != null) {
            // The view already sits in the target container, so mContainer is left as it was.
            if (frameLy.getView().getParent() == container) {
                return this;
            }
            if (mContainer != null && frameLy.getView() != null && frameLy.getView().getParent() != null) {
                // The view is taken out of the previously stored container and is not added to the
                // new one here.
                mContainer.removeView(frameLy.getView());
            }
            this.mContainer = container;
            return this;
        }
        this.mContainer = container;
        return this;
    }


    /**
     * 把视图移除挂载的父视图
     */
    public PopupFrameView remove(final boolean isCloseAllView) {
        // Posting to the main looper runs the work on the UI thread later. The method returns
        // before any frame is closed, and frameLy is read when the runnable runs, not at call
        // time.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != frameLy) {

                    if (popupFrameLyList.size() > 0) {
                        // Close-all applies only with two or more frames. With exactly one, the
                        // else branch closes it, which has the same effect.
                        if (isCloseAllView && popupFrameLyList.size() > 1) {
                            for (int i = popupFrameLyList.size() - 1; i >= 0; i--) {
                                // Walks from the most recently added frame down, so each frame is
                                // checked once.
                                if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(i).getView())) {
                                    // Attached frames get onRemove and are set to GONE rather than
                                    // removed from mContainer. Frames that are not attached are
                                    // skipped.
                                    if (mContainer != null) {
                                        popupFrameLyList.get(i).onRemove();
                                        popupFrameLyList.get(i).getView().setVisibility(View.GONE);
                                        popupCount--;
                                    }
                                }
                            }

                            // The list and count are reset whatever number of frames was attached,
                            // so frames that are not attached are dropped as well.
                            popupFrameLyList.clear();
                            popupCount = 0;
                            frameLy = null;

                        } else {
                            // This branch closes only the newest frame and drops it from the list,
                            // so the count and the list size stay equal; the frame below becomes
                            // the current one.
                            if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(popupCount - 1).getView())) {
                                if (mContainer != null) {
                                    popupFrameLyList.get(popupCount - 1).onRemove();
                                    popupFrameLyList.get(popupCount - 1).getView().setVisibility(View.GONE);
                                    // Example: with three frames, index 2 is hidden and removed,
                                    // popupCount drops to 2, and frameLy becomes the frame at
                                    // index 1. If the top frame is not attached or mContainer is
                                    // null, nothing changes and it stays current.
                                    popupFrameLyList.remove(popupCount - 1);
                                    popupCount--;
                                    frameLy = popupCount > 0 ? popupFrameLyList.get(popupCount - 1) : null;
                                }
                            }
                        }
                    } else {
                        // Taken when a current frame exists but the list is empty. Its view is
                        // removed from the container outright, and WyMiddle is told through
                        // removePopup(false).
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

    /**
     * 返回 {@link PopupDialogFrame} 的隐藏方法。
     *
     * @return
     */
    public PopupFrameView hide() {
        // hide, show and setVisibility act only on the current (top) frame.
        if (null != frameLy) {
            frameLy.hidePopup();
        }
        return this;
    }

    /**
     * 返回 {@link PopupDialogFrame} 的显示方法。
     *
     * @return
     */
    public PopupFrameView show() {
        if (null != frameLy) {
            frameLy.showPopup();
        }
        return this;
    }

    /**
     * 设置 {@link PopupDialogFrame} 的隐藏。
     *
     * @return
     */
    public PopupFrameView setVisibility() {
        if (null != frameLy) {
            // Only hides the view. The frame stays current and in the list, and popupCount is
            // unchanged.
            frameLy.getView().setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads once assigned.
     */
    public static PopupFrameView get() {
        if (mInstance == null) {
            synchronized (PopupFrameView.class) {
                if (mInstance == null) {
                    mInstance = new PopupFrameView();
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加视图
     *
     * @param activity
     * @param popupType
     * @param popupStatus
     * @param imgUrl
     * @param showReceive
     * @param isFullShow
     * @param showClose
     * @param pubMsg
     * @param intervalShow
     * @param isWindowActivity
     * @return
     */
    public PopupFrameView add(Activity activity, int popupType, int popupStatus,
                              String imgUrl, boolean showReceive, boolean isFullShow, boolean showClose,
                              String pubMsg, boolean intervalShow, boolean isWindowActivity) {
        // Same as the overload with a listener, but passes null for it.
        ensureMiniPlayer(activity, popupType, popupStatus, imgUrl, showReceive, isFullShow, showClose, pubMsg, intervalShow, isWindowActivity, null);
        return this;
    }

    /**
     * 添加视图
     *
     * @param activity
     * @param popupType
     * @param popupStatus
     * @param imgUrl
     * @param showReceive
     * @param isFullShow
     * @param showClose
     * @param pubMsg
     * @param intervalShow
     * @param isWindowActivity
     * @param callBackListener
     * @return
     */
    public PopupFrameView add(Activity activity, int popupType, int popupStatus,
                              String imgUrl, boolean showReceive, boolean isFullShow, boolean showClose,
                              String pubMsg, boolean intervalShow, boolean isWindowActivity
            , CallBackListener<String> callBackListener) {
        ensureMiniPlayer(activity, popupType, popupStatus, imgUrl, showReceive, isFullShow, showClose, pubMsg, intervalShow, isWindowActivity, callBackListener);
        return this;
    }

    // 添加到activity
    private void addViewToWindow(PopupDialogFrame view) {
        if (null == mContainer) {
            return;
        }
        mContainer.addView(view.getView());
    }

    // 创建新的悬浮窗并记录到列表中
    private void ensureMiniPlayer(Activity activity, int popupType, int popupStatus,
                                  String imgUrl, boolean showReceive, boolean isFullShow, boolean showClose,
                                  String pubMsg, boolean intervalShow, boolean isWindowActivity
            , CallBackListener<String> callBackListener) {
        // Synchronized on the singleton so concurrent adds keep frameLy, the count and the list in
        // step. The frame becomes current before showPopupDialog runs.
        synchronized (this) {
            frameLy = new PopupDialogFrame();
            frameLy.showPopupDialog(activity, popupType, popupStatus,
                    imgUrl, showReceive, isFullShow, showClose, pubMsg, intervalShow
                    , isWindowActivity, "", callBackListener);
            // Count and list grow together, which the index arithmetic in remove relies on.
            popupCount++;
            popupFrameLyList.add(frameLy);

        }

    }
}
