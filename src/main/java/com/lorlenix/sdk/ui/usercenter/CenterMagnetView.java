/*
 * A floating user-center ball that the user drags and that snaps to the nearer screen edge. Three
 * seconds after the last interaction it shrinks to an idle half-icon on its docked side, unless a
 * notification is showing. A tap opens the user-center sidebar through the static showUserCenter.
 * The static sidebar reference and last activity are shared by every instance, and the static
 * collapse, expand and remove methods drive them. Notification calls either widen the ball with a
 * text label or place a red dot on the side away from the docked edge. The touch listener keeps
 * these dots next to the ball while it moves.
 */
package com.lorlenix.sdk.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.BitmapUtils;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可磁性吸附的浮动悬浮窗，点击调用用户中心
 */

public class CenterMagnetView extends FrameLayout {

    private ImageView centerIcon;
    private TextView leftMenuText;
    private TextView rightMenuText;
    /**
     * Current top-left of menuLayout in pixels; drag, docking and notification code all read and
     * overwrite it.
     */
    private int posX, posY;
    private RelativeLayout menuLayout;
    private ImageView leftReadView;
    private ImageView rightReadView;
    private Timer hideTimer;
    /**
     * Cleared for one second after a tap so that repeated taps do not open the user center twice.
     */
    private boolean clickEnabled = true;
    /**
     * Side the ball last snapped to; it selects the idle icon, the side that shows the label, and
     * the side that shows the red dot.
     */
    private boolean dockedLeft = true;
    /**
     * While true, the hide timer leaves the ball expanded; only a "hide" notification or a tap in
     * "show_once" mode clears it.
     */
    private boolean notificationShowing = false;
    /**
     * Last non-empty notify type; the value "show_once" makes a tap clear the red dots.
     */
    private String redViewState = "";

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private int downX, downY;

    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    /**
     * Sidebar currently shown, shared by all instances; it is null until showUserCenter creates
     * one and after removeSidebar.
     */
    private static UserCenterSidebarFrameLayout sidebarLayout;


    /**
     * Prefers the configured value, then the string cached under the given key, otherwise "". For
     * example, an empty SdkConfig value with "a.png" cached under the key returns "a.png".
     */
    private String resolveValue(String requestSetting, String cachedValue) {
        String resolved = cachedValue;
        if (TextUtils.isEmpty(resolved)) {
            if (!TextUtils.isEmpty(CacheUtils.getInstance().getString(requestSetting))) {
                resolved = CacheUtils.getInstance().getString(requestSetting);
            } else {
                resolved = "";
            }
        }
        return resolved;
    }

    @SuppressLint("ClickableViewAccessibility")
    public CenterMagnetView(Context context, Activity activity) {
        // Goes through the chain to the three-argument constructor, which starts the hide timer
        // before the layout below is inflated. The timer fires three seconds later, by which time
        // the fields are assigned.
        this(context, activity, null);
        // This is static, so the activity of the most recently built view is the one used by
        // showUserCenter. It is held weakly, so a finished activity is not kept in memory.
        currentActivity = new WeakReference<Activity>(activity);
        inflate(context, SdkUtils.getResourceId("wy_user_center_view", "layout"), this);
        this.menuLayout = findViewById(SdkUtils.getResourceId("wy_center_menu_main_ly", "id"));
        this.centerIcon = findViewById(SdkUtils.getResourceId("wy_center_icon_iv", "id"));
        this.leftReadView = findViewById(SdkUtils.getResourceId("wy_read_left_view", "id"));
        this.rightReadView = findViewById(SdkUtils.getResourceId("wy_read_right_view", "id"));
        if (!TextUtils.isEmpty(SdkConfig.redDotImageUrl)) {
            // 红点图片
            BitmapUtils.loadBackground(SdkConfig.redDotImageUrl, leftReadView);
            BitmapUtils.loadBackground(SdkConfig.redDotImageUrl, rightReadView);
        } else {
            leftReadView.setBackgroundResource(SdkUtils.getResourceId("wy_rad_tip", "drawable"));
            rightReadView.setBackgroundResource(SdkUtils.getResourceId("wy_rad_tip", "drawable"));
        }

        this.leftMenuText = findViewById(SdkUtils.getResourceId("wy_center_menu_left_tv", "id"));
        this.rightMenuText = findViewById(SdkUtils.getResourceId("wy_center_menu_right_tv", "id"));

        refreshIcon();

        // The listener sits on menuLayout rather than on this frame, so only the ball itself
        // reacts to touches.
        menuLayout.setOnTouchListener(new MagnetTouchListener());
    }

    public CenterMagnetView(Context context, Activity activity, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterMagnetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPosition();
    }

    /**
     * Picks the live activity, or WyMiddle.mainActivity when that activity is gone. A non-empty
     * URL becomes the sidebar's pending URL, and an existing sidebar is just refreshed. Otherwise
     * a fresh instance is shown and the ball is hidden. When no activity is available, or
     * getInstance returns null, a failure toast is shown instead.
     */
    public static void showUserCenter(String userCenterUrl) {
        if (currentActivity.get() != null) {
            // 地址不为空时刷新网页地址
            if (!TextUtils.isEmpty(userCenterUrl)) {
                UserCenterSidebarFrameLayout.pendingUrl = userCenterUrl;
                // 检查当前是否已经有打开的侧边栏
                if (sidebarLayout != null) {
                    sidebarLayout.refreshWebView();
                    return;
                }
            }
            // 清除已有的侧边栏引用
            if (sidebarLayout != null) {
                sidebarLayout = null;
            }

            // 获取侧边栏实例
            sidebarLayout = UserCenterSidebarFrameLayout.getInstance();
            if (sidebarLayout != null) {
                //展示
                sidebarLayout.showFragment(currentActivity.get());
                InitUtil.isShowCenterBall = false;
                WyMiddle.hideCenterBall();
                return;
            } // currentActivity 为空时使用 WyMiddle.mainActivity
        } else {
            if (WyMiddle.mainActivity != null) {
                // 地址不为空时刷新网页地址
                if (!TextUtils.isEmpty(userCenterUrl)) {
                    UserCenterSidebarFrameLayout.pendingUrl = userCenterUrl;
                    // 检查当前是否已经有打开的侧边栏
                    if (sidebarLayout != null) {
                        sidebarLayout.refreshWebView();
                        return;
                    }
                }
                // 清除已有的侧边栏引用
                if (sidebarLayout != null) {
                    sidebarLayout = null;
                }

                // 获取侧边栏实例
                sidebarLayout = UserCenterSidebarFrameLayout.getInstance();
                if (sidebarLayout != null) {
                    //展示
                    sidebarLayout.showFragment(WyMiddle.mainActivity);
                    InitUtil.isShowCenterBall = false;
                    WyMiddle.hideCenterBall();
                    return;
                }
            }
        }
        // 创建失败提示
        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_create_center_fail", "string")));
    }

    /**
     * Hides the sidebar container but keeps the instance, so expandSidebar can show it again; the
     * ball comes back meanwhile.
     */
    public static void collapseSidebar() {
        if (sidebarLayout != null) {
            sidebarLayout.setContainerVisible(false);
            InitUtil.isShowCenterBall = true;
            WyMiddle.showCenterBall();
        }
    }

    public static void expandSidebar() {
        if (sidebarLayout != null) {
            sidebarLayout.setContainerVisible(true);
            InitUtil.isShowCenterBall = false;
            WyMiddle.hideCenterBall();
        }
    }

    /**
     * Unlike collapseSidebar, this discards the instance, so the next showUserCenter builds a new
     * one.
     */
    public static void removeSidebar() {
        if (sidebarLayout != null) {
            sidebarLayout.onRemove();
            sidebarLayout = null;
            InitUtil.isShowCenterBall = true;
            WyMiddle.showCenterBall();
        }
    }


    public void onDetach() {
    }



    /**
     * Restores the normal (non-idle) ball image, used whenever the ball is expanded by a touch or
     * a notification.
     */
    private void refreshIcon() {
        String iconSrc = resolveValue("sCenterImageUrl", SdkConfig.centerImageUrl);
        if (!TextUtils.isEmpty(iconSrc)) {
            // 加载中心球图片
            BitmapUtils.loadImage(iconSrc, centerIcon);
        } else {
            centerIcon.setImageResource(SdkUtils.getResourceId("wy_iv_user_center", "drawable"));
        }
    }



    // 初始停靠在左侧并启动隐藏计时
    private void initPosition() {
        dockedLeft = true;
        restartHideTimer();
    }

    public void restartHideTimer() {
        // The previous Timer is cancelled, so only one runs and the cancel on touch down stops it.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        // Timer tasks run on a background thread, so the docking work is posted to the view's UI
        // thread. After 3000 ms it collapses the ball on whichever side dockedLeft names.
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!notificationShowing) {
                            if (dockedLeft) {
                                dockLeftIdle();
                            } else {
                                dockRightIdle();
                            }
                        }
                    }
                });
            }
        }, 3000);
    }

    /**
     * The popup is removed on every tap, even one ignored by the one-second guard.
     */
    protected void onCenterClicked() {
        WyMiddle.removePopup(false);
        if (clickEnabled) {
            // 不传地址，直接打开用户中心
            showUserCenter("");
            clickEnabled = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 1000);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a landscape change with the ball on the left, the ball is centred vertically by its
        // top edge minus one height. For example, a display height of 1080 and a menu height of
        // 120 give posY 540 - 120 = 420. The right dot is moved to sit above it.
        if (!UserCenterSidebarFrameLayout.closeOnConfigChange) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (dockedLeft) {
                    posY = ScreenUtil.getDisplayHeight() / 2 - menuLayout.getHeight();
                    menuLayout.setY(posY);
                    rightReadView.setY(posY - rightReadView.getHeight() + ScreenUtil.dp2px(SdkConfig.redDotOffsetY));
                }
            }
        }


        // A right-docked ball is pushed against the new right edge: a display 2340 wide and a menu
        // 120 wide give x 2220, with the left dot placed just before it.
        if (!dockedLeft) {
            // 旋转时 刷新至右侧
            menuLayout.setX(ScreenUtil.getDisplayWidth() - menuLayout.getWidth());
            leftReadView.setX(ScreenUtil.getDisplayWidth() - menuLayout.getWidth() - ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
        }
    }

    /**
     * Marks a notification as showing, so the hide timer will not collapse the ball, and shows the
     * text on the side facing the screen centre.
     */
    public void setNotificationImWithMessage(String content) {

        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();

        notificationShowing = true;

        refreshIcon();

        if (dockedLeft) {
            rightMenuText.setText(content);

            // An UNSPECIFIED spec with size 0 lets the label report its natural width for the
            // given text.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            rightMenuText.measure(w, h);
            centerIcon.measure(w, h);
            // The width is 50dp for the icon, plus the label, plus 10dp padding. At a density of 2
            // with a 200 px label this gives 100 + 200 + 20 = 320 px.
            layoutParams.width = ScreenUtil.dp2px(50) + rightMenuText.getMeasuredWidth() + ScreenUtil.dp2px(10);
            layoutParams.height = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_height", "dimen"));
            menuLayout.setLayoutParams(layoutParams);

            if (rightMenuText.getVisibility() == View.GONE) {
                rightMenuText.setVisibility(View.VISIBLE);
            }
        } else {
            leftMenuText.setText(content);

            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            leftMenuText.measure(w, h);
            centerIcon.measure(w, h);
            layoutParams.width = ScreenUtil.dp2px(50) + leftMenuText.getMeasuredWidth() + ScreenUtil.dp2px(10);
            layoutParams.height = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_height", "dimen"));


            menuLayout.setLayoutParams(layoutParams);

            // A right-docked ball grows leftwards: a root 1080 wide and a width of 320 put the
            // menu at x 760. The dots are moved to match.
            posX = getRootView().getWidth() - layoutParams.width;
            menuLayout.setX(posX);
            leftReadView.setX(posX - leftReadView.getWidth() + ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
            rightReadView.setX(getRootView().getWidth() - ScreenUtil.dp2px(SdkConfig.redDotOffsetX));

            if (leftMenuText.getVisibility() == View.GONE) {
                leftMenuText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty arguments leave the stored state and the pending URL unchanged. Any type still sets
     * notificationShowing, which stops the idle collapse until "hide" arrives or a "show_once" tap
     * clears it.
     */
    public void setNotificationImWithRedView(String notifyType, String notifyUrl) {
        if (!TextUtils.isEmpty(notifyType)) {
            this.redViewState = notifyType;
        }
        if (!TextUtils.isEmpty(notifyUrl)) {
            UserCenterSidebarFrameLayout.pendingUrl = notifyUrl;
        }
        notificationShowing = true;
        if (notifyType.equals("show") || notifyType.equals("show_once")) {
            refreshIcon();
            if (dockedLeft) {
                // Only a dot that is INVISIBLE is repositioned and shown, so a dot that is already
                // visible is left alone.
                if (rightReadView.getVisibility() != View.INVISIBLE) {
                    return;
                }
                float menuOriginX = menuLayout.getX();
                float menuOriginY = menuLayout.getY();
                // The dot sits on the menu's right edge, pulled in by redDotOffsetX and raised
                // above the top by its own height less redDotOffsetY.
                rightReadView.setX(menuOriginX + menuLayout.getWidth() - ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
                rightReadView.setY(menuOriginY - rightReadView.getHeight() + ScreenUtil.dp2px(SdkConfig.redDotOffsetY));
                rightReadView.setVisibility(VISIBLE);
            } else {
                if (leftReadView.getVisibility() != View.INVISIBLE) {
                    return;
                }
                float menuOriginX = menuLayout.getX();
                float menuOriginY = menuLayout.getY();
                leftReadView.setX(menuOriginX - leftReadView.getWidth() + ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
                leftReadView.setY(menuOriginY - leftReadView.getHeight() + ScreenUtil.dp2px(SdkConfig.redDotOffsetY));
                leftReadView.setVisibility(VISIBLE);
            }
        } else if (notifyType.equals("hide")) {
            // Clearing the flag and restarting the timer lets the ball collapse to its idle icon
            // three seconds later.
            notificationShowing = false;
            restartHideTimer();
            if (dockedLeft) {
                if (rightReadView.getVisibility() != VISIBLE) {
                    return;
                }
                rightReadView.setVisibility(INVISIBLE);
            } else {
                if (leftReadView.getVisibility() != VISIBLE) {
                    return;
                }
                leftReadView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Idle state on the left: the half icon, default size, x 0, and no label. It is reached only
     * from the hide timer.
     */
    private void dockLeftIdle() {

        String leftIcon = resolveValue("sCenterHideLeftImageUrl", SdkConfig.centerHideLeftImageUrl);
        if (!TextUtils.isEmpty(leftIcon)) {
            BitmapUtils.loadImage(leftIcon, centerIcon);
        } else {
            centerIcon.setImageResource(SdkUtils.getResourceId("wy_iv_hide_left", "drawable"));
        }

        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_width", "dimen"));
        layoutParams.height = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_height", "dimen"));
        menuLayout.setLayoutParams(layoutParams);
        posX = 0;
        menuLayout.setX(posX);
        if (rightMenuText.getVisibility() == View.VISIBLE) {
            rightMenuText.setVisibility(View.GONE);
        }
    }

    private void dockRightIdle() {

        String rightIcon = resolveValue("sCenterHideRightImageUrl", SdkConfig.centerHideRightImageUrl);

        if (!TextUtils.isEmpty(rightIcon)) {
            BitmapUtils.loadImage(rightIcon, centerIcon);
        } else {
            centerIcon.setImageResource(SdkUtils.getResourceId("wy_iv_hide_right", "drawable"));
        }
        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_width", "dimen"));
        layoutParams.height = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_height", "dimen"));
        menuLayout.setLayoutParams(layoutParams);
        // Idle state on the right: the default-size ball is aligned to the root view's right edge.
        posX = getRootView().getWidth() - layoutParams.width;
        menuLayout.setX(posX);
        if (leftMenuText.getVisibility() == View.VISIBLE) {
            leftMenuText.setVisibility(View.GONE);
        }
    }

    /**
     * Snap after a release on the left half. The timer restarts so the ball goes idle three
     * seconds later, and a visible red dot moves from the left side to the right one.
     */
    private void dockLeftArrow() {
        dockedLeft = true;
        posX = 0;
        menuLayout.setX(posX);
        rightReadView.setX(posX + menuLayout.getWidth() - ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
        restartHideTimer();

        if (leftReadView.getVisibility() == View.VISIBLE) {
            leftReadView.setVisibility(INVISIBLE);
            rightReadView.setVisibility(VISIBLE);
        }
    }

    private void dockRightArrow() {
        dockedLeft = false;
        // Snap to the right edge by screen width; a screen 1080 wide and a ball 120 wide give x
        // 960.
        posX = ScreenUtil.getScreenWidth() - menuLayout.getWidth();
        menuLayout.setX(posX);
        leftReadView.setX(posX - leftReadView.getWidth() + ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
        restartHideTimer();

        if (rightReadView.getVisibility() == View.VISIBLE) {
            // The right dot is set INVISIBLE, not GONE, because setNotificationImWithRedView only
            // reshows a dot that is INVISIBLE.
            rightReadView.setVisibility(INVISIBLE);
            leftReadView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on the frame outside menuLayout unconsumed, so they are
        // not taken by this view.
        return false;
    }

    private class MagnetTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every action below keeps MOVE and UP events coming to this
            // listener after DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();

                    // On touch the ball returns to its full image and default size, and any label
                    // is hidden before dragging starts.
                    refreshIcon();

                    if (leftMenuText.getVisibility() == View.VISIBLE) {
                        leftMenuText.setVisibility(View.GONE);
                    }
                    if (rightMenuText.getVisibility() == View.VISIBLE) {
                        rightMenuText.setVisibility(View.GONE);
                    }
                    ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
                    layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_width", "dimen"));
                    layoutParams.height = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_uer_center_default_height", "dimen"));
                    menuLayout.setLayoutParams(layoutParams);


                    // Centres the ball under the finger and clamps it so it cannot rise above the
                    // top of the screen.
                    posX = downX - menuLayout.getWidth() / 2;
                    posY = downY - menuLayout.getHeight() / 2;

                    if (downY < menuLayout.getHeight() / 2) {
                        posY = 0;
                    }
                    if (downY > ScreenUtil.getScreenHeight() - menuLayout.getHeight()) {
                        posY = ScreenUtil.getScreenHeight() - menuLayout.getHeight();
                    }
                    // hideTimer is never null here, because the constructor's initPosition has
                    // already created it. Cancelling it keeps the ball from collapsing mid-drag.
                    hideTimer.cancel();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int movedX = (int) event.getRawX();
                    int movedY = (int) event.getRawY();

                    posX = movedX - menuLayout.getWidth() / 2;
                    posY = movedY - menuLayout.getHeight() / 2;

                    if (movedY < menuLayout.getHeight() / 2) {
                        posY = 0;
                    }
                    // Bottom clamp: with a screen 1920 high and a ball 120 high, a finger at y
                    // 1850 puts the ball at y 1800.
                    if (movedY > ScreenUtil.getScreenHeight() - menuLayout.getHeight()) {
                        posY = ScreenUtil.getScreenHeight() - menuLayout.getHeight();
                    }
                    menuLayout.setX(posX);
                    menuLayout.setY(posY);

                    // Both dots follow the ball so whichever one is visible stays attached during
                    // the drag.
                    leftReadView.setX(posX - leftReadView.getWidth() + ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
                    leftReadView.setY(posY - leftReadView.getHeight() + ScreenUtil.dp2px(SdkConfig.redDotOffsetY));
                    rightReadView.setX(posX + menuLayout.getWidth() - ScreenUtil.dp2px(SdkConfig.redDotOffsetX));
                    rightReadView.setY(posY - rightReadView.getHeight() + ScreenUtil.dp2px(SdkConfig.redDotOffsetY));
                    break;
                case MotionEvent.ACTION_UP:
                    int upX = (int) event.getRawX();
                    int upY = (int) event.getRawY();
                    // 移动距离小于触摸阈值时视为点击
                    if (Math.abs(upX - downX) < ViewConfiguration.get(SdkUtils.getAppContext()).getScaledTouchSlop() && Math.abs(upY - downY) < ViewConfiguration.get(SdkUtils.getAppContext()).getScaledTouchSlop()) {
                        onCenterClicked();
                        // A "show_once" dot is cleared by the first tap, and collapsing is allowed
                        // again.
                        if (redViewState.equals("show_once")) {
                            notificationShowing = false;
                            restartHideTimer();
                            if (leftReadView.getVisibility() == VISIBLE) {
                                leftReadView.setVisibility(INVISIBLE);
                            }
                            if (rightReadView.getVisibility() == VISIBLE) {
                                rightReadView.setVisibility(INVISIBLE);
                            }
                        }
                    }
                    // Docking compares the ball's centre with the screen's middle. With width
                    // 1080, posX 500 and a ball 120 wide, the centre is 560, which is more than
                    // 540, so the ball snaps right. A tap also snaps, using the position computed
                    // on DOWN.
                    if (posX + menuLayout.getWidth() / 2 > ScreenUtil.getScreenWidth() / 2) {
                        dockRightArrow();
                    } else {
                        dockLeftArrow();
                    }
                    break;
            }
            return true;
        }
    }
}
