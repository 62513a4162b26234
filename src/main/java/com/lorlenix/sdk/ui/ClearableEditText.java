/*
 * An EditText that shows a clear icon in its right compound-drawable slot and empties the field
 * when a touch is released over that icon. initView picks and sizes the icon. It then registers a
 * text watcher and a one-time layout listener, and both switch the icon on or off through
 * setClearIconVisible. onTouchEvent treats a non-null right drawable as the sign that the icon is
 * showing.
 */
package com.lorlenix.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.lorlenix.sdk.utils.SdkUtils;

public class ClearableEditText extends EditText {
    /**
     * Kept apart from the view's drawables because setClearIconVisible takes it out of the right
     * slot when hiding it and needs it again to show it.
     */
    private Drawable clearDrawable;
    private Context context;

    public ClearableEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.75, 15dp is 41.25, plus 0.5 gives 41.75, and
        // the cast makes 41.
        return (int) (dp * density + 0.5f);
    }

    private void initView() {
        // Index 2 is the right slot (left, top, right, bottom), so an icon set in the layout XML
        // wins over the SDK's own drawable.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, SdkUtils.getResourceId("wy_iv_et_clear", "drawable"));
        }
        //设置宽高
        clearDrawable.setBounds(0, 0, dpToPx(15), dpToPx(15));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows only when the field is focused and the new text is non-empty.
                setClearIconVisible(isFocused() && !TextUtils.isEmpty(s));
            }
        });

        //首次加载
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the check below runs on the first layout
                // pass only.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Text present at first layout shows the icon whether or not the field is focused.
                // Text made only of spaces does not count.
                if (!TextUtils.isEmpty(getText().toString().trim())) {
                    setClearIconVisible(true);
                }
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // Rebuilds the slots with the other three drawables unchanged, so only the right one is
        // swapped.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit band is the 15dp strip just inside the right padding. For example, with
                // width 600, paddingRight 20 and density 2, x must be strictly between 550 and
                // 580. The up event is consumed after clearing, so the base class never sees it.
                if (event.getX() > getWidth() - getPaddingRight() - dpToPx(15) &&
                        event.getX() < (getWidth() - getPaddingRight())) {
                    setText("");
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
