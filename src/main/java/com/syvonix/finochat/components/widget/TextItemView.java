/*
 * A clickable list row without an icon: it inflates a layout holding title, description, arrow and
 * divider children and sets them from XML attributes. Setters keep their value in a field and push
 * it straight to the child looked up by id, and the getters read those fields only. Since lookups
 * need the inflated children, the inflate call comes first in the constructor, before the setters
 * run.
 */
package com.syvonix.finochat.components.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextItemView extends RelativeLayout {
   @Nullable
   private String description;
   private int descriptionColor;
   private boolean showArrow;
   /**
    * Replaced in the constructor by the divider attribute, which defaults to false.
    */
   private boolean showDivider = true;
   @Nullable
   private String title;
   private int titleColor;

   public TextItemView(@NotNull Context context) {
      this(context, null, 0);
   }

   public TextItemView(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public TextItemView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Attaches the children to this view so that the setters' findViewById calls can find them.
      View.inflate(context, R.layout.component_text_item, this);
      this.setBackgroundResource(R.drawable.selector_click);
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextItemView);
      this.setTitle(typedArray.getString(R.styleable.TextItemView_fin_component_title));
      // Title defaults to an opaque dark color, and the description to that color with alpha 0x66,
      // roughly 40 percent opacity.
      this.setTitleColor(typedArray.getColor(R.styleable.TextItemView_fin_component_titleColor, Color.parseColor("#030d1e")));
      this.setDescription(typedArray.getString(R.styleable.TextItemView_civ_contentText));
      this.setDescriptionColor(typedArray.getColor(R.styleable.TextItemView_civ_contentTextColor, Color.parseColor("#66030d1e")));
      // Absent attributes show the arrow and hide the divider.
      this.setShowArrow(typedArray.getBoolean(R.styleable.TextItemView_fin_component_arrow, true));
      this.setShowDivider(typedArray.getBoolean(R.styleable.TextItemView_fin_component_divider, false));
      // Every attribute is read before recycle, after which the array must not be touched.
      typedArray.recycle();
   }

   @Nullable
   public final String getDescription() {
      return this.description;
   }

   public final int getDescriptionColor() {
      return this.descriptionColor;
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
      // Null and empty strings both count as empty: the child goes GONE and keeps its old text,
      // while other strings are set and made VISIBLE.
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

   public final void setShowArrow(boolean show) {
      this.showArrow = show;
      AppCompatImageView arrowView = this.findViewById(R.id.arrowView);
      arrowView.setVisibility(show ? View.VISIBLE : View.GONE);
   }

   public final void setShowDivider(boolean show) {
      this.showDivider = show;
      View dividerView = this.findViewById(R.id.dividerView);
      // GONE removes the divider from layout, unlike INVISIBLE, which would keep its space.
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
