/*
 * A full-screen test overlay that inflates its layout and removes itself through
 * WyMiddle.removeTestFrame when its env area is tapped seven times within two seconds.
 */
package com.lorlenix.sdk.ui.usercenter.TestEnv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.utils.SdkUtils;

public class TestFrameLy extends FrameLayout {
    private int clickCount=7;
    /**
     * Times of the last seven taps, oldest at index 0; starts as all zeros.
     */
    private long[] clickTimes=new long[clickCount];
    private long clickWindowMillis=2*1000;
    private LinearLayout envLayout;
    @SuppressLint("ClickableViewAccessibility")
    public TestFrameLy(Context context) {
        // Only this constructor inflates the layout and sets the listener; the other two build an
        // empty frame.
        this(context,null);
        FrameLayout.inflate(context, SdkUtils.getResourceId("wy_test_frame_layout","layout"),this);
        envLayout=findViewById(SdkUtils.getResourceId("wy_test_env_ll","id"));
        envLayout.setOnClickListener(new OnClickListenerImpl());
    }

    public TestFrameLy(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public TestFrameLy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

    }

    /**
     * Called by TestFrameManager.hide just before the frame is removed; it does nothing here.
     */
    public void onReady() {
    }

    private class OnClickListenerImpl implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            if (v.getId() ==SdkUtils.getResourceId("wy_test_env_ll","id")){
                // Shifts older times left and puts the newest at the end. Example: taps at 10000,
                // 10300 up to 11800 ms leave index 0 at 10000, which is at least 11800 - 2000 =
                // 9800, so the frame is removed. A zero slot fails the check once uptime passes
                // two seconds.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                //开机到现在的毫秒
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                //连续点击判断
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickWindowMillis)) {
                    WyMiddle.removeTestFrame();
                    // Back to zeros, so the next removal needs seven new taps.
                    clickTimes = new long[clickCount];
                }
            }
        }
    }
}
