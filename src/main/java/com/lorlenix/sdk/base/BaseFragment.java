/*
 * Base for the SDK's full-page fragments. Once the view exists, it wires an optional back button
 * to pop the back stack and fills an optional service phone label from SdkConfig.servicePhone.
 * hideFragment and showFragment commit a transaction only when the visibility actually changes. A
 * global layout listener, added in onResume and removed in onPause, compares the bottom edge of
 * the visible frame between layouts and calls onKeyboardHidden when that edge moves down.
 */
package com.lorlenix.sdk.base;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

public class BaseFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    public ImageView backButton;
    public TextView servicePhoneView;


    /**
     * A lastBottom of 0 means no frame has been measured yet, so the first layout only records a
     * baseline.
     */
    private int lastBottom = 0;
    private int currentBottom = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both views are looked up by resource name; a layout without these ids returns null, and
        // that feature is skipped. getView() must already be non-null at this point.
        backButton = getView().findViewById(SdkUtils.getResourceId("wy_back_iv", "id"));
        servicePhoneView = getView().findViewById(SdkUtils.getResourceId("wy_customer_service_phone_tv", "id"));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popBack();
                }
            });
        }

        if (servicePhoneView != null) {
            // A null or empty phone clears the label instead of formatting an empty number into
            // the text.
            if (TextUtils.isEmpty(SdkConfig.servicePhone)) {
                servicePhoneView.setText("");
            } else {
                String result = SdkUtils.getFormattedString(SdkUtils.getResourceId("wy_customer_service_phone", "string"), new Object[]{SdkConfig.servicePhone});
                servicePhoneView.setText(result);
            }

        }
    }

    public void popBack() {
        getFragmentManager().popBackStack();
    }

    public void hideFragment() {
        // The isHidden check skips a needless transaction, and committing with state loss allowed
        // avoids an exception when this runs after state is saved.
        if (!isHidden()) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public void showFragment() {
        if (isHidden()) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before Jelly Bean, only the older removeGlobalOnLayoutListener exists. Removing the
        // listener here pairs with adding it in onResume, so each resume holds exactly one
        // registration and callbacks never double.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so any view given this listener never runs its own
        // touch handling.
        return true;

    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getView().getWindowVisibleDisplayFrame(r);
        currentBottom = r.bottom;
        // Example: the first layout reports a bottom of 1920, which is stored. When the keyboard
        // opens, 1100 is not greater than 1920, so there is no call and the baseline becomes 1100.
        // When the keyboard closes, 1920 is greater than 1100, so onKeyboardHidden fires and the
        // baseline returns to 1920.
        if (lastBottom == 0) {
            lastBottom = r.bottom;
        } else {
            if (r.bottom > lastBottom) {
                // Subclasses react here when the visible bottom edge moves down, as the keyboard closes.
                onKeyboardHidden();
            }
            lastBottom = currentBottom;
        }
    }

    /**
     * Does nothing by default; subclasses override it to react.
     */
    protected void onKeyboardHidden() {

    }

}
