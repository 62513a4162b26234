/*
 * Draws a twelve-spoke loading spinner whose spokes brighten around the circle, and rotates it
 * with an endlessly repeating ValueAnimator. The animator's value becomes the rotation angle,
 * snapped to whole spoke steps. Each update invalidates the drawable so draw runs again. start and
 * stop post to the main thread, so calls from any thread take effect there in the order they were
 * made.
 */
package com.lorlenix.sdk.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;

import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 加载动画图标
 */
public class SpinnerDrawable extends Drawable implements Animatable {

  private static final int NUMBER_OF_SPOKES = 12;
  private final Path path = new Path();
  private final Paint paint = new Paint();
  private int angle = 0;
  private int alpha = 255;
  private ValueAnimator animator;
  private SpinnerFinishListener listener;

  public SpinnerDrawable() {
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setColor(0xFFAAAAAA);
    setupAnimator();
  }

  private void setupAnimator() {
    // The value runs linearly over 8000 ms and restarts forever, so the cycle never ends on its
    // own.
    animator = ValueAnimator.ofInt(30, 360 * 10);
    animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int angle = SdkUtils.toIntOrZero(animation.getAnimatedValue());
            // Snapping to multiples of 30, the gap between spokes, makes the spinner jump one
            // spoke at a time: a value of 95 gives 90. The range from 30 to 3600 is 119 such steps
            // per cycle, about 67 ms each.
            SpinnerDrawable.this.angle = 30 * (angle / 30);
            invalidateSelf();
          }
        });
    animator.setDuration(8000);
    animator.setInterpolator(new LinearInterpolator());
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationCancel(Animator animation) {}

          @Override
          public void onAnimationEnd(Animator animation) {
            // With infinite repeat, this runs when stop cancels the animator.
            if (listener != null) {
              listener.onFinish();
            }
          }

          @Override
          public void onAnimationRepeat(Animator animation) {}

          @Override
          public void onAnimationStart(Animator animation) {}
        });
  }

  public void setColor(int color) {
    paint.setColor(color);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    final Rect bounds = getBounds();
    final int width = bounds.width();
    final int height = bounds.height();
    // the center is computed with integer division
    final float centerX = width / 2;
    final int halfHeight = height / 2;
    final float centerY = halfHeight;
    // save and restore undo both the angle rotation and the twelve per-spoke rotations.
    canvas.save();
    canvas.rotate(angle, centerX, centerY);
    // Spoke size scales with width. A width of 100 gives radius 5, so each spoke is a capsule from
    // x 70 to 100, 10 pixels thick, on the horizontal center line.
    int radius = Math.max(1, width / 20);
    for (int i = 0; i < NUMBER_OF_SPOKES; i++) {
      path.reset();
      path.addCircle(width - radius, centerY, radius, Path.Direction.CW);
      path.addRect(
          width - radius * 5,
          halfHeight - radius,
          width - radius,
          halfHeight + radius,
          Path.Direction.CW);
      path.addCircle(width - radius * 5, centerY, radius, Path.Direction.CW);
      // Brightness rises with the spoke index and is scaled by the drawable alpha: at full alpha,
      // spoke 0 gets 85 and spoke 10 gets 255.
      paint.setAlpha((i + 5) * 17 * alpha / 255);
      // The canvas turns 30 degrees about the center before each spoke is drawn, so the first
      // spoke already sits one step past angle.
      canvas.rotate(360F / NUMBER_OF_SPOKES, centerX, centerY);
      canvas.drawPath(path, paint);
    }
    canvas.restore();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isRunning() {
    // Reads the animator directly, so right after start this can still be false until the posted
    // task runs.
    return animator.isRunning();
  }

  @Override
  public void setAlpha(int alpha) {
    // Kept apart: draw sets each spoke's alpha on the paint, scaled by this one
    this.alpha = alpha;
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public void start() {
    // Posted like stop, so a start right after a stop runs after its cancel
    MainThreadHandler.runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            if (!animator.isRunning()) {
              animator.start();
            }
          }
        });
  }

  @Override
  public void stop() {
    MainThreadHandler.runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            if (animator.isRunning()) {
              animator.cancel();
            }
          }
        });
  }

  public interface SpinnerFinishListener {
    void onFinish();
  }
}
