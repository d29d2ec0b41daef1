/*
 * Helpers for ImageView: getBitmap digs the Bitmap out of the current drawable, and the tint
 * accessors pass straight through to ImageViewCompat.
 */
package com.syvonix.finochat.components.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.syvonix.finochat.components.graphics.DrawableKt;

import java.util.Arrays;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageViewKt {
   @Nullable
   public static final Bitmap getBitmap(@NotNull ImageView imageView) {
      Drawable drawable = imageView.getDrawable();
      Bitmap bitmap;
      Object bitmapDrawable;
      Drawable firstBitmapDrawable;
      // A missing drawable gives null; a BitmapDrawable is used as is; a TransitionDrawable is
      // searched; any other drawable type returns null.
      if (drawable != null) {
         if (drawable instanceof BitmapDrawable) {
            bitmapDrawable = drawable;
         } else if (drawable instanceof TransitionDrawable) {
            // Use the first layer that holds a bitmap
            Iterator iterator = Arrays.asList(DrawableKt.getDrawables((LayerDrawable)drawable)).iterator();

            Object element;
            // Stops at the first BitmapDrawable layer, or sets null once the layers run out;
            // layers [ColorDrawable, bitmap A, bitmap B] yield A.
            while(true) {
               if (iterator.hasNext()) {
                  element = iterator.next();
                  if (!(element instanceof BitmapDrawable)) {
                     continue;
                  }

                  firstBitmapDrawable = (Drawable)element;
                  break;
               }

               firstBitmapDrawable = null;
               break;
            }

            // The null from a search that found no bitmap layer fails this check, so the method
            // returns null.
            if (firstBitmapDrawable instanceof BitmapDrawable) {
               bitmapDrawable = firstBitmapDrawable;
            } else {
               bitmapDrawable = null;
            }

            if (bitmapDrawable == null) {
               return null;
            }
         } else {
            return null;
         }

         // Every path reaching here holds a BitmapDrawable, so the cast cannot fail.
         bitmap = ((BitmapDrawable)bitmapDrawable).getBitmap();
      } else {
         bitmap = null;
      }

      return bitmap;
   }

   @Nullable
   public static final ColorStateList getImageTintListCompat(@NotNull ImageView imageView) {
      return ImageViewCompat.getImageTintList(imageView);
   }

   /**
    * Passing null clears the tint.
    */
   public static final void setImageTintListCompat(@NotNull ImageView imageView, @Nullable ColorStateList value) {
      ImageViewCompat.setImageTintList(imageView, value);
   }
}
