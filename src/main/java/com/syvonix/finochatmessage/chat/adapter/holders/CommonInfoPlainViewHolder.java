/*
 * Adds no fields or overrides; binding is inherited unchanged from CommonInfoViewHolder.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class CommonInfoPlainViewHolder
  extends CommonInfoViewHolder
{
  public CommonInfoPlainViewHolder(@NotNull View itemView)
  {
    super(itemView);
  }
}
