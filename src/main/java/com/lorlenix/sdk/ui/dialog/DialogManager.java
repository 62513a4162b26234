/*
 * Keeps one loading dialog at a time through an eagerly created singleton. showLoadingWithOptions
 * creates the dialog on first use for an Activity context and reuses it while it exists. Each call
 * applies the cancel flags, tips and message, then shows the dialog unless the activity is
 * finishing. dismissLoading hides it, stops its spinner and drops both references, so the next
 * show builds a new one.
 */
package com.lorlenix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 显示加载框管理类
 */
public class DialogManager {

  private static final DialogManager INSTANCE = new DialogManager();

  private LoadingDialog loadingDialog;
  /**
   * Once shown, this is the same object as loadingDialog; the two are set together and cleared
   * together.
   */
  private Dialog dialog;

  private DialogManager() {}

  public static DialogManager getInstance() {
    return INSTANCE;
  }

  /** 关闭loading框 */
  public void dismissLoading() {
    if (dialog != null) {
      // A dialog whose context is no longer valid is not dismissed, but both references are still
      // cleared below.
      if (!SdkUtils.isContextInvalid(dialog.getContext())) {
        try {
          dialog.dismiss();
        } catch (Exception e) {
          LogUtil.logError("" + e);
        }
      }
      dialog = null;
      loadingDialog.stopSpinner();
      loadingDialog = null;
    }
  }

  /**
   * 显示Loading对话框
   *
   * @param msg 带背景显示内容
   */
  public void showLoading(
      Context context, final String loadingTxt, final String msg) {
    // Cancelable with back but not by an outside touch; the default style selects the no-black
    // theme.
    showLoadingWithOptions(context, loadingTxt, true, false, "default", msg);
  }

  /**
   * 显示Loading对话框
   *
   * @param loadingTxt 显示内容
   * @param isCancelable 窗口可取消
   * @param isCancelableOnTouchOutside 点击窗口外可取消
   * @param style 加载框样式
   * @param msg 带背景显示内容
   */
  public void showLoadingWithOptions(
      Context context,
      final String loadingTxt,
      final boolean isCancelable,
      final boolean isCancelableOnTouchOutside,
      final String style,
      final String msg) {
    // Only an Activity context shows a dialog; any other context returns without doing anything.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      if (activity == null) {
        if (WyMiddle.mainActivity != null) {
          activity = WyMiddle.mainActivity;
        } else if (ActivityStack.getInstance().getTopActivity() != null) {
          activity = ActivityStack.getInstance().getTopActivity();
        }
      }
      if (activity == null) {
        return;
      }

      String mstyle = style == null ? "default" : style;
      // The theme is fixed at creation, so a later call with another style reuses the existing
      // dialog and its theme.
      if (null == dialog) {
        dialog =
            mstyle.equals("wy_full_transparent")
                ? new LoadingDialog(activity)
                : new LoadingDialog(
                    activity, SdkUtils.getStyleId("wy_loading_no_black_theme"));
      }
      dialog.setCancelable(isCancelable);
      dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);

      loadingDialog = (LoadingDialog) dialog;

      if (mstyle.equals("wy_full_transparent")) {
        loadingDialog.setFullTransparent(true);
      }

      // A loadingTxt equal to the style name wy_full_transparent counts as no tips.
      if (TextUtils.isEmpty(loadingTxt) || loadingTxt.equals("wy_full_transparent")) {
        loadingDialog.setTips("");
      } else {
        loadingDialog.setTips(loadingTxt);
      }
      // The full transparent style always clears the message, whatever msg holds.
      if (TextUtils.isEmpty(msg) || mstyle.equals("wy_full_transparent")) {
        loadingDialog.setMessage("");
      } else {
        loadingDialog.setMessage(msg);
      }
      // Nothing is shown over a finishing activity. If show fails, the error is only logged and
      // the dialog stays stored.
      if (!activity.isFinishing()) {
        try {
          dialog.show();
        } catch (Exception e) {
          LogUtil.logError(e.getMessage());
        }
      }
    }
  }

  public interface DismissCallback {
    void dismiss();
  }
}
