/*
 * Tracks live activities in a lazily created static stack. push moves an activity to the top, and
 * getTopActivity returns the most recent push or null. restartApp finishes every tracked activity,
 * asks the system to restart the package, then exits the process.
 */
package com.lorlenix.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lorlenix.sdk.utils.LogUtil;

import java.util.Stack;

/**
 * Activity 栈管理类
 */
public class ActivityStack {

  private static ActivityStack instance;
  private static Stack<Activity> activities;

  private ActivityStack() {
  }

  public static ActivityStack getInstance() {
    if (instance == null) {
      instance = new ActivityStack();
    }
    return instance;
  }

  private void finishAll() {
    if (activities != null) {
      int size = activities.size();
      // Finishes each entry in push order but leaves the entries themselves in the stack.
      for (int i = 0; i < size; i++) {
        if (null != activities.get(i)) {
          activities.get(i).finish();
        }
      }
    }
  }

  public Activity getTopActivity() {

    if (activities != null && !activities.isEmpty() && activities.lastElement() != null) {
      return activities.lastElement();
    }

    return null;
  }

  public void push(Activity activity) {
    if (activities == null) {
      activities = new Stack<>();
    }
    // Removing an earlier entry first keeps one entry per activity, so a repeated push brings it
    // to the top.
    if (activities.contains(activity)) {
      activities.remove(activity);
    }
    activities.add(activity);
  }

  /** 重启app */
  public void restartApp(Context context) {
    try {
      finishAll();
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      manager.restartPackage(context.getPackageName());
      // Ends the process after the restart request; an exception in any earlier step is only
      // logged.
      System.exit(0);
    } catch (Exception e) {
      LogUtil.logError("" + e);
    }
  }

  public void remove(Activity activity) {
    activities.remove(activity);
  }
}
