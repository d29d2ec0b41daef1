package com.syvonix.finochat.components.view;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

public final class WindowKt {
   /**
    * Adds a full-screen view (-1 is MATCH_PARENT) with a translucent format, attached under the
    * given window token. The caller must keep the returned view to remove it later.
    */
   @NotNull
   public static final View addMask(@NotNull Activity $this$addMask, @NotNull IBinder token, int color) {
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.width = -1;
      params.height = -1;
      params.format = -3;
      params.type = 1000;
      params.token = token;
      View mask = new View($this$addMask);
      mask.setBackgroundColor(color);
      mask.setFitsSystemWindows(false);
      $this$addMask.getWindowManager().addView(mask, params);
      return mask;
   }
}
