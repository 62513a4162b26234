/*
 * Base for the SDK's dialog fragments. getRootView inflates a layout and stores both the view and
 * the host activity, so obtainView can find child views later. When the fragment is shown as a
 * dialog, onActivityCreated applies ScreenUtil's immersive and transparent status bar settings.
 * onStart then adds translucent bar flags and full-screen layout, and onDestroy restores the
 * status bar of the host activity or, failing that, of WyMiddle.mainActivity. show adds the
 * fragment with a commit that tolerates state loss instead of using the superclass behaviour.
 */
package com.lorlenix.sdk.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;

public class BaseDialogFragment extends DialogFragment {

    View rootView;
    Context mContext;
    /**
     * show sets mShownByMe to true and mDismissed to false on every call, before it checks the
     * manager.
     */
    boolean mShownByMe;
    boolean mDismissed;

    /**
     * container supplies only the layout parameters; with attachToRoot false, the inflated view is
     * not added to it.
     */
    public View getRootView(ViewGroup container, int res) {
        mContext = getActivity();
        rootView = LayoutInflater.from(mContext).inflate(res, container, false);
        return rootView;
    }

    /**
     * 绑定view
     */
    public <T extends View> T obtainView(int rid) {
        // Returns null until getRootView has run. The cast to T is unchecked, so a wrong view type
        // surfaces as a ClassCastException where the result is assigned.
        if (rootView == null) {
            return null;
        } else {
            return rootView.findViewById(rid);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment is embedded instead of shown as a dialog, there is no dialog window,
        // so this check keeps the window calls from failing.
        if (getShowsDialog()) {
            ScreenUtil.setImmersive(getDialog().getWindow().getDecorView());
            ScreenUtil.setTransparentStatusBar(getDialog().getWindow().getDecorView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Window window = null;
        // The activity can already be gone by destroy time, so the shared WyMiddle.mainActivity is
        // tried next; when neither exists, nothing is reset.
        if (getActivity() != null) {
            window = getActivity().getWindow();
        } else if (WyMiddle.mainActivity != null) {
            window = WyMiddle.mainActivity.getWindow();
        }
        if (window != null) {
            ScreenUtil.resetStatusBar(window);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = dialog.getWindow().getDecorView();
            // OR-ing keeps the visibility flags ScreenUtil set in onActivityCreated, which runs
            // before onStart, and adds full-screen layout on top of them.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            if (ft != null) {
                ft.add(this, tag);
                // commitAllowingStateLoss lets show run after the host has saved its state without
                // an IllegalStateException, but the add can be lost if that state is later
                // restored.
                ft.commitAllowingStateLoss();
            } else {
                LogUtil.logWarning("BaseDialogFragment show: ft is null");
            }
        } else {
            LogUtil.logWarning("BaseDialogFragment show: manager is null");

        }
    }


    /**
     * 刘海屏全屏显示FLAG
     */
    public static void setDialogAndroidP(Dialog dialog) {
        // Acts only on API 28 and up, where cutout modes exist, and returns silently below that.
        // Short-edge mode combined with no layout limits lets the dialog window extend into the
        // display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            } else {
                LogUtil.logError("dialog全屏设置失败,dialog或window为空");
            }
        }
    }


}
