/*
 * Renders an investment portfolio card in a chat bubble. onBind lets the base holder bind the
 * common parts first. When the message carries info, it then fills in the total income with a
 * sign-based color, up to three tag labels and five summary text fields. All views are looked up
 * once in the constructor and reused across binds. The bubble is drawn white with a light grey
 * stroke.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.adapters.MessageRow;
import org.matrix.androidsdk.rest.model.message.InvestmentCollectionInfo;
import org.matrix.androidsdk.rest.model.message.InvestmentCollectionMessage;
import org.matrix.androidsdk.rest.model.message.Message;
import org.matrix.androidsdk.util.Log;

public final class InvestmentCollectionViewHolder
  extends CommonInfoViewHolder
{
  private final TextView totalIncomeNumber;
  private final TextView totalIncomeSymbol;
  private final TextView portfolioName;
  private final TextView winRateNumber;
  private final TextView maxRetracementNumber;
  private final TextView incomeNumber;
  private final TextView monthIncomeNumber;
  private final TextView tagView0;
  private final TextView tagView1;
  private final TextView tagView2;
  
  /**
   * Shows one tag label per list entry, up to three. A null or empty list hides all three, and
   * entries past the third are ignored.
   */
  private final void bindTags(InvestmentCollectionInfo info)
  {
    List<String> characteristic = info.characteristic;
    if (characteristic == null || characteristic.isEmpty())
    {
      this.tagView0.setVisibility(View.GONE);
      this.tagView1.setVisibility(View.GONE);
      this.tagView2.setVisibility(View.GONE);
    }
    else
    {
      switch (info.characteristic.size())
      {
      // Reached for three or more entries, since an empty list never gets here. It returns early,
      // so the hide of the third tag after the switch is skipped; a list of four shows entries 0
      // to 2.
      default: 
        this.tagView0.setText(info.characteristic.get(0));
        this.tagView0.setVisibility(View.VISIBLE);
        this.tagView1.setText(info.characteristic.get(1));
        this.tagView1.setVisibility(View.VISIBLE);
        this.tagView2.setText(info.characteristic.get(2));
        this.tagView2.setVisibility(View.VISIBLE);
        return;
      case 1: 
        this.tagView0.setText(info.characteristic.get(0));
        this.tagView0.setVisibility(View.VISIBLE);
        this.tagView1.setVisibility(View.GONE);
        // Breaks out so the shared line after the switch also hides the third tag.
        break;
      case 2: 
        this.tagView0.setText(info.characteristic.get(0));
        this.tagView0.setVisibility(View.VISIBLE);
        this.tagView1.setText(info.characteristic.get(1));
        this.tagView1.setVisibility(View.VISIBLE);
      }
      // Runs only for one or two entries, because the default case returns before reaching here.
      this.tagView2.setVisibility(View.GONE);
    }
  }
  
  /**
   * Parses the total income as a number, cutting off everything from the first percent sign when
   * the text ends with one. The value is shown as reformatted by Double, so "12%" displays as
   * "12.0" in red (0xFFC60F00) and "-3.5%" as "-3.5" in green (0xFF07AA31); the symbol view takes
   * the same color.
   */
  private final void bindTotalIncome(InvestmentCollectionInfo info)
  {
    String totalIncome = info.totalIncome;
    try
    {
      String text = totalIncome.endsWith("%") ? totalIncome.substring(0, totalIncome.indexOf("%")) : totalIncome;
      totalIncomeNumber.setText(String.valueOf(Double.parseDouble(text)));
      int color;
      // Zero counts as non-negative and gets the red color. NaN, as parsed from the text "NaN",
      // fails both tests and returns with both colors left as the previous bind set them.
      if (Double.parseDouble(text) >= 0) {
        color = (int) 0xFFC60F00L;
      } else if (Double.parseDouble(text) < 0) {
        color = (int) 0xFF07AA31L;
      } else {
        return;
      }
      totalIncomeNumber.setTextColor(color);
      totalIncomeSymbol.setTextColor(color);
    }
    catch (Exception e)
    {
      // A null total income or text that Double cannot parse lands here: the number shows "+0.0?"
      // and both views turn dark grey.
      Log.e("InvestmentCollectionViewHolder", e.getLocalizedMessage());
      totalIncomeNumber.setText("+0.0?");
      int fallbackColor = (int) 0xFF333333L;
      totalIncomeNumber.setTextColor(fallbackColor);
      totalIncomeSymbol.setTextColor(fallbackColor);
    }
  }
  
  /**
   * Copies the five summary strings straight into their views with no formatting.
   */
  public final void bindSummary(@NotNull InvestmentCollectionInfo info)
  {
    this.portfolioName.setText(info.portfolioName);
    this.winRateNumber.setText(info.winRate);
    this.maxRetracementNumber.setText(info.maxRetracement);
    this.incomeNumber.setText(info.income);
    this.monthIncomeNumber.setText(info.monthIncome);
  }
  
  @Override
  protected void initMsgBubbleColor(@NotNull MessageRow row)
  {
    // The stroke -3158065 equals 0xFFCFCFCF.
    setBubbleColor(Color.WHITE);
    setBubbleStrokeColor(-3158065);
  }
  
  @Override
  public void onBind(@NotNull MessageRow row, @NotNull Message message)
  {
    super.onBind(row, message);
    // Any other message type throws ClassCastException here. A null info skips all three binds,
    // leaving the views showing whatever the previous bind set.
    InvestmentCollectionInfo info = ((InvestmentCollectionMessage)message).info;
    if (info != null)
    {
      bindTotalIncome(info);
      bindTags(info);
      bindSummary(info);
    }
  }
  
  public InvestmentCollectionViewHolder(@NotNull View itemView)
  {
    super(itemView);
    // Every id below must exist in the item layout; these views are reused for each later bind.
    totalIncomeNumber = (TextView)itemView.findViewById(R.id.totalIncomeNumber);
    totalIncomeSymbol = (TextView)itemView.findViewById(R.id.totalIncomeSymbol);
    portfolioName = (TextView)itemView.findViewById(R.id.portfolioName);
    tagView0 = (TextView)itemView.findViewById(R.id.tag0);
    tagView1 = (TextView)itemView.findViewById(R.id.tag1);
    tagView2 = (TextView)itemView.findViewById(R.id.tag2);
    winRateNumber = (TextView)itemView.findViewById(R.id.winRateNumber);
    maxRetracementNumber = (TextView)itemView.findViewById(R.id.maxRetracementNumber);
    incomeNumber = (TextView)itemView.findViewById(R.id.incomeNumber);
    monthIncomeNumber = (TextView)itemView.findViewById(R.id.monthIncomeNumber);
  }
}
