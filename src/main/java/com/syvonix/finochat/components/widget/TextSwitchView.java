/*
 * A clickable list row with title, subtitle, divider and a SwitchButton, inflated into this layout
 * and initialized from XML attributes. The text and divider setters record values in fields and
 * update the matching child at once, while the switch's state is kept only by the SwitchButton
 * itself, reached through getSwitchButton. Inflation must precede the setters, which find their
 * children by id.
 */
package com.syvonix.finochat.components.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextSwitchView extends RelativeLayout {
   /**
    * Starts false and is then set from the divider attribute, also false when absent.
    */
   private boolean showDivider;
   @Nullable
   private String subTitle;
   private int subTitleColor;
   @Nullable
   private String title;
   private int titleColor;

   public TextSwitchView(@NotNull Context context) {
      this(context, null, 0);
   }

   public TextSwitchView(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public TextSwitchView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Inflating with this as root makes every child below findable by id.
      View.inflate(context, R.layout.component_text_switch_item, this);
      this.setBackgroundResource(R.drawable.selector_click);
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextSwitchView);
      this.setTitle(typedArray.getString(R.styleable.TextSwitchView_fin_component_title));
      this.setTitleColor(typedArray.getColor(R.styleable.TextSwitchView_fin_component_titleColor, Color.parseColor("#030d1e")));
      this.setSubTitle(typedArray.getString(R.styleable.TextSwitchView_fin_component_subTitle));
      // Subtitle defaults to the title's dark color at alpha 0x66, about 40 percent opacity.
      this.setSubTitleColor(typedArray.getColor(R.styleable.TextSwitchView_fin_component_subTitleColor, Color.parseColor("#66030d1e")));
      this.setShowDivider(typedArray.getBoolean(R.styleable.TextSwitchView_fin_component_divider, false));
      // Recycled once all attributes are read; the array can't be used afterwards.
      typedArray.recycle();
   }

   public final boolean getShowDivider() {
      return this.showDivider;
   }

   @Nullable
   public final String getSubTitle() {
      return this.subTitle;
   }

   public final int getSubTitleColor() {
      return this.subTitleColor;
   }

   /**
    * Looks the switch up on each call rather than caching it; callers read or change its checked
    * state through this view.
    */
   @NotNull
   public final SwitchButton getSwitchButton() {
      return this.findViewById(R.id.switchButtonView);
   }

   @Nullable
   public final String getTitle() {
      return this.title;
   }

   public final int getTitleColor() {
      return this.titleColor;
   }

   public final void setShowDivider(boolean show) {
      this.showDivider = show;
      View dividerView = this.findViewById(R.id.dividerView);
      dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
   }

   public final void setSubTitle(@Nullable String value) {
      this.subTitle = value;
      boolean isEmpty;
      // Null and empty values hide the subtitle with GONE and leave its last text; any other value
      // first makes it VISIBLE, then sets the text.
      if (value != null && value.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (isEmpty) {
         TextView subTitleView = this.findViewById(R.id.subTitleView);
         subTitleView.setVisibility(View.GONE);
      } else {
         TextView subTitleView = this.findViewById(R.id.subTitleView);
         subTitleView.setVisibility(View.VISIBLE);
         ((TextView)this.findViewById(R.id.subTitleView)).setText(value);
      }

   }

   public final void setSubTitleColor(int color) {
      this.subTitleColor = color;
      ((TextView)this.findViewById(R.id.subTitleView)).setTextColor(color);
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
