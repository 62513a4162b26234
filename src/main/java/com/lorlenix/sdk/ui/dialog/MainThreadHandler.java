/*
 * Posts runnables to the main thread through one shared handler bound to the main looper, so
 * callers on any thread can queue UI work.
 */
package com.lorlenix.sdk.ui.dialog;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {

  private static final MainThreadHandler INSTANCE = new MainThreadHandler();

  private MainThreadHandler() {
    super(Looper.getMainLooper());
  }

  public static void runOnMainThread(Runnable task) {
    INSTANCE.post(task);
  }
}
