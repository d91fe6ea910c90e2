package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talviren.mythinkutils.widget.ArcSeekBar;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.util.UnitFormat;

import java.text.DecimalFormat;

/**
 * Label and suffix are set by initLabels in every constructor, but left unset in
 * layout-editor previews.
 */
public class MyArcSeekBar extends ArcSeekBar
{
  private double maxKm = 1000;
  private boolean imperialUnits = true;

  public MyArcSeekBar(Context context)
  {
    super(context);
    this.initLabels();
  }

  public MyArcSeekBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.initLabels();
  }

  public MyArcSeekBar(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.initLabels();
  }

  public static double toMiles(double km)
  {
    return km * UnitFormat.KM_TO_MILE;
  }


  private void initLabels()
  {
    if (isInEditMode()) {
      return;
    }
    this.setFirstText(this.getContext().getString(R.string.MyGoal));
    this.setSuffix(imperialUnits ? "Mi" : "Km");
  }

  public boolean isImperialUnits(){
    return imperialUnits;
  }

  public String getKm(){
    double progress = getCurrentProgress();
    // computed in double, then rounded to float precision
    double km = (float) (progress * getMaxKm() / getMaxProgress());
    // When isImperialUnits() is true, the distance is converted with UnitFormat.KM_TO_MILE and shown
    // with two decimals. Otherwise it is the plain double text.
    if (isImperialUnits()) {
      double value = toMiles(km);
      return new DecimalFormat("0.00").format(value);
    } else {
      return km + "";
    }
  }

  public double getMaxKm(){
    return maxKm;
  }

  @Override
  public String getProgressText()
  {
    return getKm();
  }

  public void setImperialUnits(boolean imperialUnits){
    this.imperialUnits = imperialUnits;
    this.setSuffix(imperialUnits ? "Mi" : "Km");
    this.postInvalidate();
  }

  public void setMaxKm(double max){
    this.maxKm = max;
    this.postInvalidate();
  }

  @Override
  public void setProgress(int value) {
    // Progress never goes below 1, so 0 and negative values become 1.
    if(value < 1)
      value = 1;
    super.setProgress(value);
  }
}
