/*
 * A confirm dialog with a message, an optional title and an optional cancel button. Its texts are
 * set through chained setters, and onCreate applies them by inflating the layout and calling
 * initView. Setters must therefore be called before the dialog is first shown. Each button click
 * is reported to OnCloseListener with confirm true or false. Cancel also dismisses the dialog,
 * while sure leaves dismissing to the listener. After either click, the window of
 * WyMiddle.mainActivity is set back to full screen.
 */
package com.lorlenix.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView sureView;
    private TextView cancelView;
    private TextView messageView;
    private TextView titleView;
    private String message;
    private String sureText;
    private String cancelText;
    private String titleText;
    private View divider;
    private OnCloseListener closeListener;
    /**
     * The default is always overwritten by the constructor. The value reaches setCancelable in
     * initView.
     */
    private boolean cancelable = true;

    public CommonDialog(Context context, boolean cancelable, int themeResId, String message, OnCloseListener closeListener) {
        super(context, themeResId);
        this.message = message;
        this.closeListener = closeListener;
        this.cancelable = cancelable;
    }

    private void initView() {
        messageView = findViewById(SdkUtils.getResourceId("wy_common_dialog_msg", "id"));
        titleView = findViewById(SdkUtils.getResourceId("wy_common_dialog_title", "id"));
        sureView = findViewById(SdkUtils.getResourceId("wy_common_dialog_sure", "id"));
        sureView.setOnClickListener(this);
        cancelView = findViewById(SdkUtils.getResourceId("wy_common_dialog_cancel", "id"));
        cancelView.setOnClickListener(this);
        divider = findViewById(SdkUtils.getResourceId("wy_common_dialog_view", "id"));

        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Messages under 20 characters are centred. The length is measured before the replace
        // below, so each literal backslash-n still counts as two characters.
        if (message.length() < 20) {
            messageView.setGravity(Gravity.CENTER);
        }

        // Turns the two-character sequence backslash-n into a real line break, so plain strings
        // can carry line breaks.
        message = message.replace("\\n", "\n");
        messageView.setText(message);
        if (!TextUtils.isEmpty(sureText)) {
            sureView.setText(sureText);
        }

        // Without cancel text, both the cancel button and the divider are hidden, which leaves the
        // sure button alone.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        } else {
            cancelView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }

        setCancelable(cancelable);
        ViewStyleUtils.applyTintColor(cancelView);
        ViewStyleUtils.applyTintColor(sureView);
    }

    public CommonDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }


    public CommonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Both branches compare the clicked id against ids looked up by name on every click.
        if (v.getId() == SdkUtils.getResourceId("wy_common_dialog_cancel", "id")) {
            if (closeListener != null) {
                closeListener.onClick(this, false);
            }
            // Only the cancel path dismisses here. The sure path keeps the dialog open unless the
            // listener closes it.
            dismiss();
        } else if (v.getId() == SdkUtils.getResourceId("wy_common_dialog_sure", "id")) {
            if (closeListener != null) {
                closeListener.onClick(this, true);
            }
        }
        // Runs after either button. It is skipped when WyMiddle.mainActivity is null.
        Window window = null;
        Activity mainActivity = WyMiddle.mainActivity;
        if (mainActivity != null) {
            window = mainActivity.getWindow();
        }
        if (window != null) {
            ScreenUtil.setFullScreen(window);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("wy_dialog_common", "layout"));
        // Touches outside never close the dialog. The back key follows the cancelable flag applied
        // in initView.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public interface OnCloseListener {
        /**
         * confirm is true for the sure button and false for the cancel button.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
