package com.syvonix.finochatmessage.chat.adapter.holders;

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

/**
 * Binds an investment portfolio card: total income colored by sign, up to three tags, and summary
 * figures.
 */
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
  
  private final void bindTags(InvestmentCollectionInfo info)
  {
    List<String> characteristic = info.characteristic;
    // A null or empty list hides all three tag views.
    if (characteristic == null || characteristic.isEmpty())
    {
      TextView tagView = this.tagView0;
      tagView.setVisibility(8);
      tagView = this.tagView1;
      tagView.setVisibility(8);
      tagView = this.tagView2;
      tagView.setVisibility(8);
    }
    else
    {
      switch (info.characteristic.size())
      {
      // With three or more entries, the first three are shown and the rest are ignored. The return
      // skips the hiding of tagView2 below.
      default: 
        TextView threeTags = this.tagView0;
        threeTags.setText(info.characteristic.get(0));
        threeTags = this.tagView0;
        threeTags.setVisibility(0);
        threeTags = this.tagView1;
        threeTags.setText(info.characteristic.get(1));
        threeTags = this.tagView1;
        threeTags.setVisibility(0);
        threeTags = this.tagView2;
        threeTags.setText(info.characteristic.get(2));
        threeTags = this.tagView2;
        threeTags.setVisibility(0);
        return;
      case 1: 
        TextView oneTag = this.tagView0;
        oneTag.setText(info.characteristic.get(0));
        oneTag = this.tagView0;
        oneTag.setVisibility(0);
        oneTag = this.tagView1;
        oneTag.setVisibility(8);
        break;
      case 2: 
        TextView twoTags = this.tagView0;
        twoTags.setText(info.characteristic.get(0));
        twoTags = this.tagView0;
        twoTags.setVisibility(0);
        twoTags = this.tagView1;
        twoTags.setText(info.characteristic.get(1));
        twoTags = this.tagView1;
        twoTags.setVisibility(0);
      }
      // Reached only for one or two entries.
      TextView lastTag = this.tagView2;
      lastTag.setVisibility(8);
    }
  }
  
  private final void bindTotalIncome(InvestmentCollectionInfo info)
  {
    String totalIncome = info.totalIncome;
    try
    {
      // Null or non-numeric text throws, and the catch block handles it.
      String text = (kotlin.text.StringsKt.endsWith(totalIncome, "%", false) ? kotlin.text.StringsKt.substringBefore(totalIncome, "%", totalIncome) : totalIncome);
      // Shown through String.valueOf(double), so "-3.20" displays as "-3.2" and "5" as "5.0".
      totalIncomeNumber.setText(String.valueOf(Double.parseDouble(text)));
      int color;
      // Zero counts as non-negative and gets 0xFFC60F00.
      if (Double.parseDouble(text) >= 0) {
        color = (int) 0xFFC60F00L;
      } else if (Double.parseDouble(text) < 0) {
        color = (int) 0xFF07AA31L;
      } else {
        // Only NaN reaches this, and it leaves both colors as they were.
        return;
      }
      totalIncomeNumber.setTextColor(color);
      TextView symbolView = this.totalIncomeSymbol;
      symbolView.setTextColor(color);
    }
    catch (Exception e)
    {
      // Any parse failure shows a placeholder in gray 0xFF333333 on both views.
      Log.e("InvestmentCollectionViewHolder", e.getLocalizedMessage());
      totalIncomeNumber.setText("+0.0?");
      int fallbackColor = (int) 0xFF333333L;
      totalIncomeNumber.setTextColor(fallbackColor);
      totalIncomeSymbol.setTextColor(fallbackColor);
    }
  }
  
  public final void bindSummary(@NotNull InvestmentCollectionInfo info)
  {
    TextView textView = this.portfolioName;
    textView.setText(info.portfolioName);
    textView = this.winRateNumber;
    textView.setText(info.winRate);
    textView = this.maxRetracementNumber;
    textView.setText(info.maxRetracement);
    textView = this.incomeNumber;
    textView.setText(info.income);
    textView = this.monthIncomeNumber;
    textView.setText(info.monthIncome);
  }
  
  @Override
  protected void initMsgBubbleColor(@NotNull MessageRow row)
  {
    // -1 is opaque white. The stroke -3158065 equals 0xFFCFCFCF.
    setBubbleColor(-1);
    setBubbleStrokeColor(-3158065);
  }
  
  @Override
  public void onBind(@NotNull MessageRow row, @NotNull Message message)
  {
    super.onBind(row, message);
    InvestmentCollectionInfo info = ((InvestmentCollectionMessage)message).info;
    // A null info binds nothing, so the views keep whatever an earlier bind left.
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
    View view = itemView.findViewById(R.id.totalIncomeNumber);
    totalIncomeNumber = ((TextView)view);
    view = itemView.findViewById(R.id.totalIncomeSymbol);
    totalIncomeSymbol = ((TextView)view);
    view = itemView.findViewById(R.id.portfolioName);
    portfolioName = ((TextView)view);
    view = itemView.findViewById(R.id.tag0);
    tagView0 = ((TextView)view);
    view = itemView.findViewById(R.id.tag1);
    tagView1 = ((TextView)view);
    view = itemView.findViewById(R.id.tag2);
    tagView2 = ((TextView)view);
    view = itemView.findViewById(R.id.winRateNumber);
    winRateNumber = ((TextView)view);
    view = itemView.findViewById(R.id.maxRetracementNumber);
    maxRetracementNumber = ((TextView)view);
    view = itemView.findViewById(R.id.incomeNumber);
    incomeNumber = ((TextView)view);
    view = itemView.findViewById(R.id.monthIncomeNumber);
    monthIncomeNumber = ((TextView)view);
  }
}
