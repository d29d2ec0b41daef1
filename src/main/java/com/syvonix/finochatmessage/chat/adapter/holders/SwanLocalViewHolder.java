/*
 * Shows a message's body as plain text in a single text view, set after the base holder's common
 * binding. The constructor finds that view by its layout id once, and each onBind overwrites its
 * text.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.adapters.MessageRow;
import org.matrix.androidsdk.rest.model.message.Message;

public final class SwanLocalViewHolder
  extends BaseMessageViewHolder
{
  private final TextView swanLocalView;
  
  @Override
  public void onBind(@NotNull MessageRow row, @NotNull Message message)
  {
    super.onBind(row, message);
    this.swanLocalView.setText(message.body);
  }
  
  public SwanLocalViewHolder(@NotNull View itemView)
  {
    super(itemView);
    this.swanLocalView = (TextView)itemView.findViewById(R.id.msg_swan_local);
  }
}
