/*
 * A clickable list row that inflates its own layout of icon, title, description, arrow and divider
 * children, then fills them from XML attributes. Each setter stores its value in a field and at
 * once writes it to the child found by id, so the getters return only the stored fields. The
 * inflate call must run before any setter, because every setter looks its child up inside the
 * inflated layout.
 */
package com.syvonix.finochat.components.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IconTextView extends RelativeLayout {
   @Nullable
   private String description;
   private int descriptionColor;
   @Nullable
   private Drawable iconDrawable;
   private boolean showArrow;
   /**
    * Overwritten in the constructor, where a missing divider attribute yields false.
    */
   private boolean showDivider = true;
   @Nullable
   private String title;
   private int titleColor;

   public IconTextView(@NotNull Context context) {
      this(context, null, 0);
   }

   public IconTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public IconTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Passing this as root attaches the inflated children here, so findViewById in the setters
      // can reach them.
      View.inflate(context, R.layout.component_icon_text_item, this);
      this.setBackgroundResource(R.drawable.selector_click);
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
      this.setIconDrawable(typedArray.getDrawable(R.styleable.IconTextView_fin_component_icon));
      this.setTitle(typedArray.getString(R.styleable.IconTextView_fin_component_title));
      // Default colors: an opaque dark tone for the title and the same tone at alpha 0x66, about
      // 40 percent, for the description.
      this.setTitleColor(typedArray.getColor(R.styleable.IconTextView_fin_component_titleColor, Color.parseColor("#030d1e")));
      this.setDescription(typedArray.getString(R.styleable.IconTextView_civ_contentText));
      this.setDescriptionColor(typedArray.getColor(R.styleable.IconTextView_civ_contentTextColor, Color.parseColor("#66030d1e")));
      // The arrow shows unless turned off, while the divider stays hidden unless turned on.
      this.setShowArrow(typedArray.getBoolean(R.styleable.IconTextView_fin_component_arrow, true));
      this.setShowDivider(typedArray.getBoolean(R.styleable.IconTextView_fin_component_divider, false));
      // All reads happen before recycle, as the array may not be used after it.
      typedArray.recycle();
   }

   @Nullable
   public final String getDescription() {
      return this.description;
   }

   public final int getDescriptionColor() {
      return this.descriptionColor;
   }

   @Nullable
   public final Drawable getIconDrawable() {
      return this.iconDrawable;
   }

   public final boolean getShowArrow() {
      return this.showArrow;
   }

   public final boolean getShowDivider() {
      return this.showDivider;
   }

   @Nullable
   public final String getTitle() {
      return this.title;
   }

   public final int getTitleColor() {
      return this.titleColor;
   }

   public final void setDescription(@Nullable String value) {
      this.description = value;
      boolean isEmpty;
      TextView descriptionView;
      int visibility = View.VISIBLE;
      // A null or empty value hides the child with GONE, so it takes no space, and leaves its
      // previous text in place; any other value sets the text and shows it.
      if (value != null && value.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (isEmpty) {
         descriptionView = this.findViewById(R.id.descriptionView);
         visibility = View.GONE;
      } else {
         ((TextView)this.findViewById(R.id.descriptionView)).setText(value);
         descriptionView = this.findViewById(R.id.descriptionView);
      }

      descriptionView.setVisibility(visibility);
   }

   public final void setDescriptionColor(int color) {
      this.descriptionColor = color;
      ((TextView)this.findViewById(R.id.descriptionView)).setTextColor(color);
   }

   public final void setIconDrawable(@Nullable Drawable value) {
      // Null clears the icon image.
      this.iconDrawable = value;
      ((AppCompatImageView)this.findViewById(R.id.iconView)).setImageDrawable(value);
   }

   public final void setShowArrow(boolean show) {
      this.showArrow = show;
      AppCompatImageView arrowView = this.findViewById(R.id.arrowView);
      // GONE rather than INVISIBLE, so a hidden arrow frees its layout space.
      arrowView.setVisibility(show ? View.VISIBLE : View.GONE);
   }

   public final void setShowDivider(boolean show) {
      this.showDivider = show;
      View dividerView = this.findViewById(R.id.dividerView);
      dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
   }

   public final void setTitle(@Nullable String value) {
      this.title = value;
      TextView titleView = this.findViewById(R.id.titleView);
      titleView.setText(value);
   }

   public final void setTitleColor(int color) {
      this.titleColor = color;
      ((TextView)this.findViewById(R.id.titleView)).setTextColor(color);
   }
}
