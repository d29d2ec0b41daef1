package com.syvonix.finochat.components.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

public final class WindowKt {
   /**
    * Adds a full-screen view with a translucent format, attached under the
    * given window token. The caller must keep the returned view to remove it later.
    */
   @NotNull
   public static final View addMask(@NotNull Activity activity, @NotNull IBinder token, int color) {
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.MATCH_PARENT;
      params.format = PixelFormat.TRANSLUCENT;
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
      params.token = token;
      View mask = new View(activity);
      mask.setBackgroundColor(color);
      mask.setFitsSystemWindows(false);
      activity.getWindowManager().addView(mask, params);
      return mask;
   }
}
