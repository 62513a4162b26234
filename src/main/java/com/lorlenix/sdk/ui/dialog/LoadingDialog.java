/*
 * A dialog that shows a spinning indicator with optional tips and message text, set through
 * setters before it is first shown. onCreate reads those values while it builds the layout and
 * starts the spinner, so they take effect on the first show. stopSpinner halts the animation, and
 * cancel also notifies a dismiss callback when one is set.
 */
package com.lorlenix.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 显示加载进度对话框
 */
public class LoadingDialog extends Dialog {

  private SpinnerDrawable spinner;
  private DialogManager.DismissCallback dismissCallback;
  private boolean fullTransparent;
  private String tips;
  private String message;
  /**
   * Integer.MIN_VALUE marks that no tips color was set, so the layout's own color stays.
   */
  private int tipsColor = Integer.MIN_VALUE;
  private ImageView circleView;

  public LoadingDialog(@NonNull Context context) {
    // Uses the wy_loading_theme style.
    this(context, SdkUtils.getStyleId("wy_loading_theme"));
  }

  public LoadingDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
  }

  /** 停止加载动画 */
  public void stopSpinner() {
    // Both views are created in onCreate, so before the first show this does nothing.
    if (spinner != null) {
      spinner.stop();
    } else if (circleView != null) {
      Drawable currentDrawable = circleView.getDrawable();
      if (currentDrawable instanceof Animatable) {
        ((Animatable) currentDrawable).stop();
      } else {
        circleView.animate().rotation(0).setDuration(300);
      }
    }
  }

  public void setFullTransparent(boolean fullTransparent) {
    this.fullTransparent = fullTransparent;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTips(String tips) {
    this.tips = tips;
  }

  @Override
  public void cancel() {
    // The callback runs only on cancel; a plain dismiss does not reach it.
    super.cancel();
    if (dismissCallback != null) {
      dismissCallback.dismiss();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(SdkUtils.getResourceId("wy_loading_layout", "layout"));

    TextView tipsView = findViewById(SdkUtils.getResourceId("wy_loading_tips_tx", "id"));
    TextView messageView = findViewById(SdkUtils.getResourceId("wy_loading_tx", "id"));
    circleView = findViewById(SdkUtils.getResourceId("wy_loading_circle_iv", "id"));

    // The spinner is tinted with the wy_white color resource and starts as soon as the content is
    // built.
    spinner = new SpinnerDrawable();
    spinner.setColor(
        ContextCompat.getColor(getContext(), SdkUtils.getResourceId("wy_white", "color")));
    circleView.setImageDrawable(spinner);
    if (spinner != null) {
      spinner.start();
    } else {
      Drawable currentDrawable = circleView.getDrawable();
      if (currentDrawable instanceof Animatable) {
        ((Animatable) currentDrawable).start();
      } else {
        circleView.animate().rotation(360 * 100).setDuration(1000 * 100);
      }
    }

    // Full transparent mode hides the message view even when a message was set.
    if (fullTransparent) {
      messageView.setVisibility(View.GONE);
    }

    // Empty tips hide the tips view; otherwise it is shown with the text.
    if (TextUtils.isEmpty(tips)) {
      tipsView.setVisibility(View.GONE);
    } else {
      tipsView.setVisibility(View.VISIBLE);
      tipsView.setText(tips);
    }

    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
    }

    if (tipsColor != Integer.MIN_VALUE) {
      tipsView.setTextColor(tipsColor);
    }
  }
}
