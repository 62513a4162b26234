/*
 * Runs a single app-wide banner queue on the UI thread. add builds a banner view from its
 * arguments and either enqueues it at once or schedules the enqueue for its start time. enqueue
 * appends to a FIFO list and starts showNext only when nothing is showing; showNext skips expired
 * items, attaches the view to the current container and scrolls it after layout. finish runs at
 * scroll end or at the end time, detaches the banner and shows the next. Fields are unsynchronized
 * and views are touched throughout, so every call must happen on the main thread.
 */
package com.lorlenix.sdk.subscribe.Marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.utils.BitmapUtils;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Des :用于管理订阅的跑马灯，一次显示一条，其余排队
 */
public class MarqueeFrameView {
    /**
     * volatile lets the double-checked lock in get publish a fully built instance.
     */
    private static volatile MarqueeFrameView mInstance = null;
    /**
     * 外层容器
     */
    private FrameLayout mContainer;
    /**
     * Main-looper handler for delayed enqueues and end-time timers; remove clears all of its
     * callbacks at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The item on screen, or null when idle. Callbacks compare it with their own item to ignore
     * stale work.
     */
    private Item marqueeItem;
    /**
     * Only the current item's animator, so that finish and remove can cancel it.
     */
    private ObjectAnimator animator;
    /**
     * Waiting items in arrival order; the head is taken first.
     */
    private final List<Item> marqueeList = new ArrayList<>();

    private MarqueeFrameView() {
    }

    /**
     * Double-checked locking creates the instance once, even if several threads call this
     * together.
     */
    public static MarqueeFrameView get() {
        if (mInstance == null) {
            synchronized (MarqueeFrameView.class) {
                if (mInstance == null) {
                    mInstance = new MarqueeFrameView();
                }
            }
        }
        return mInstance;
    }

    /**
     * 绑定容器，外层的根布局
     */
    public MarqueeFrameView attach(Activity activity) {
        // A null activity leaves container null, so attach(null) detaches any shown banner and
        // later banners are not added anywhere.
        FrameLayout container = null;
        if (activity != null) {
            container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        // Only the banner currently shown is moved between containers; queued ones are added in
        // showNext. For example, after attach(A) and then attach(B) while a banner is showing, the
        // view is removed from A's content and added to B's.
        if (container != mContainer && marqueeItem != null) {
            if (mContainer != null) {
                mContainer.removeView(marqueeItem.view);
            }
            if (container != null) {
                container.addView(marqueeItem.view);
            }
        }
        mContainer = container;
        return this;
    }

    /**
     * 添加一条跑马灯；时间为秒级时间戳，为空时不限
     */
    public MarqueeFrameView add(Context context, String title, String dominantColor, String fontColor, String content,
                                String speed, final String link, String linkText, String img, boolean isCircular,
                                String startTime, String endTime) {
        // Times arrive in seconds and are compared in milliseconds. A start or end of 0 means no
        // limit.
        long now = System.currentTimeMillis();
        long start = parseTime(startTime);
        final long end = parseTime(endTime);
        // A banner whose end has already passed is dropped at once, and no view is built for it.
        if (end > 0 && end <= now) {
            return this;
        }
        // Layout and view ids are looked up by name at runtime, so renaming a resource breaks this
        // lookup silently.
        final View view = View.inflate(context, SdkUtils.getResourceId("wy_marquee_layout", "layout"), null);
        ImageView imageView = view.findViewById(SdkUtils.getResourceId("wy_marquee_iv", "id"));
        TextView titleView = view.findViewById(SdkUtils.getResourceId("wy_marquee_title_tv", "id"));
        TextView contentView = view.findViewById(SdkUtils.getResourceId("wy_marquee_content_tv", "id"));
        TextView linkView = view.findViewById(SdkUtils.getResourceId("wy_marquee_link_tv", "id"));
        // Empty color strings keep the layout's own colors.
        if (!TextUtils.isEmpty(dominantColor)) {
            view.setBackgroundColor(SdkUtils.parseColor(dominantColor));
        }
        if (!TextUtils.isEmpty(fontColor)) {
            titleView.setTextColor(SdkUtils.parseColor(fontColor));
            contentView.setTextColor(SdkUtils.parseColor(fontColor));
        }
        if (!TextUtils.isEmpty(img)) {
            BitmapUtils.loadImage(img, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        contentView.setText(content);
        // 内容按整行宽度排开，在容器内从右向左滚动
        contentView.getLayoutParams().width = (int) contentView.getPaint().measureText(contentView.getText().toString()) + 1;
        // Without a link the link view is hidden; with a link but no text it keeps its layout
        // text.
        if (!TextUtils.isEmpty(link)) {
            if (!TextUtils.isEmpty(linkText)) {
                linkView.setText(linkText);
            }
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkUtils.openUrl(link);
                }
            });
        } else {
            linkView.setVisibility(View.GONE);
        }
        // The banner spans the container width at the top of the content view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        view.setLayoutParams(lp);
        // 滚动速度：每秒移动的 dp 数
        int dpPerSecond = SdkUtils.parseIntOrDefault(speed, 60);
        // When the speed parses to 0 or less the 60 dp/s default is used, and the result is
        // converted to pixels once.
        final Item item = new Item(view, end, ScreenUtil.dp2px(dpPerSecond > 0 ? dpPerSecond : 60), isCircular);
        // A future start posts the enqueue on the handler, so remove cancels it; a past or missing
        // start enqueues now.
        if (start > now) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(item);
                }
            }, start - now);
        } else {
            enqueue(item);
        }
        return this;
    }

    /**
     * Showing starts only when idle; otherwise the item waits for the current one to finish.
     */
    private void enqueue(Item item) {
        marqueeList.add(item);
        if (marqueeItem == null) {
            showNext();
        }
    }

    /**
     * Called recursively to skip expired items. An empty list returns to idle by clearing
     * marqueeItem.
     */
    private void showNext() {
        if (marqueeList.isEmpty()) {
            marqueeItem = null;
            return;
        }
        final Item item = marqueeList.remove(0);
        // Example: an item with end 5000 ms reaching the head at 6000 ms is skipped, and the next
        // is tried.
        if (item.end > 0 && item.end <= System.currentTimeMillis()) {
            showNext();
            return;
        }
        marqueeItem = item;
        // Without a container the item still becomes current, so the queue stalls until attach
        // adds its view.
        if (mContainer != null) {
            mContainer.addView(item.view);
        }
        final TextView contentView = item.view.findViewById(SdkUtils.getResourceId("wy_marquee_content_tv", "id"));
        // 布局完成后才有宽度，再开始滚动；未绑定容器时等绑定后再开始
        item.view.post(new Runnable() {
            @Override
            public void run() {
                // The item may have been finished or removed before this posted runnable ran.
                if (marqueeItem != item) {
                    return;
                }
                View parent = (View) contentView.getParent();
                // The text starts just past the right edge and ends fully past the left one.
                // Example: parent 1080 px, text 600 px and 180 px/s give a 1680 px distance, so
                // the duration is 1680*1000/180 = 9333 ms.
                float from = parent.getWidth();
                float to = -contentView.getWidth();
                long duration = (long) ((from - to) * 1000 / item.pxPerSecond);
                animator = ObjectAnimator.ofFloat(contentView, "translationX", from, to);
                animator.setInterpolator(new LinearInterpolator());
                // Never shorter than one second, so very short text still scrolls visibly.
                animator.setDuration(Math.max(duration, 1000));
                if (item.circular) {
                    // An infinite repeat never ends on its own, so a circular item leaves only at
                    // its end time or through remove.
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                }
                animator.addListener(new AnimatorListenerAdapter() {
                    // cancel() calls onAnimationCancel before onAnimationEnd. The flag keeps a
                    // cancel from finish or remove from starting a second finish.
                    private boolean canceled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        canceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 循环的一条只由 remove 或结束时间移除
                        if (!canceled && !item.circular && marqueeItem == item) {
                            finish(item);
                        }
                    }
                });
                animator.start();
            }
        });
        // The end timer finishes the banner mid-scroll, circular or not, and only if it is still
        // the current one.
        if (item.end > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (marqueeItem == item) {
                        finish(item);
                    }
                }
            }, item.end - System.currentTimeMillis());
        }
    }

    /**
     * 当前一条结束，显示下一条
     */
    private void finish(Item item) {
        // Cancelling here triggers the listener's cancel path, which suppresses the end callback's
        // own finish.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Removes the view from its actual parent, which can differ from mContainer after an
        // attach.
        if (item.view.getParent() != null) {
            ((FrameLayout) item.view.getParent()).removeView(item.view);
        }
        marqueeItem = null;
        showNext();
    }

    /**
     * 移除正在显示和排队的跑马灯
     */
    public MarqueeFrameView remove() {
        // A null token clears every pending delayed enqueue and end timer. A posted layout
        // runnable still runs but sees marqueeItem is null and returns.
        handler.removeCallbacksAndMessages(null);
        marqueeList.clear();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (marqueeItem != null && marqueeItem.view.getParent() != null) {
            ((FrameLayout) marqueeItem.view.getParent()).removeView(marqueeItem.view);
        }
        // mContainer is kept, so later adds still show in the last attached container.
        marqueeItem = null;
        return this;
    }

    /**
     * Converts a seconds string to milliseconds; "120" gives 120000. Empty or non-numeric input
     * gives 0, meaning no limit, and a negative end is also treated as no limit because only end >
     * 0 is checked.
     */
    private long parseTime(String time) {
        try {
            return TextUtils.isEmpty(time) ? 0 : Long.parseLong(time) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Immutable queue entry: end is absolute milliseconds or 0, and pxPerSecond is already in
     * pixels.
     */
    private static class Item {
        final View view;
        final long end;
        final int pxPerSecond;
        final boolean circular;

        Item(View view, long end, int pxPerSecond, boolean circular) {
            this.view = view;
            this.end = end;
            this.pxPerSecond = pxPerSecond;
            this.circular = circular;
        }
    }
}
