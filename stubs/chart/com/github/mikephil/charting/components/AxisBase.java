/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SpectrumFragment and FragmentSpectrumBinding use.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis; its range follows the data unless a minimum or maximum is set. */
public abstract class AxisBase extends ComponentBase {
  private boolean drawGridLines = true;
  private int gridColor = Color.GRAY;
  private Float axisMinimum;
  private Float axisMaximum;
  private ValueFormatter valueFormatter = new ValueFormatter();

  public boolean isDrawGridLinesEnabled() {
    return drawGridLines;
  }

  public void setDrawGridLines(boolean enabled) {
    this.drawGridLines = enabled;
  }

  public int getGridColor() {
    return gridColor;
  }

  public void setGridColor(int color) {
    this.gridColor = color;
  }

  public float getAxisMinimum() {
    return axisMinimum == null ? Float.NaN : axisMinimum;
  }

  public void setAxisMinimum(float min) {
    this.axisMinimum = min;
  }

  public float getAxisMaximum() {
    return axisMaximum == null ? Float.NaN : axisMaximum;
  }

  public void setAxisMaximum(float max) {
    this.axisMaximum = max;
  }

  public ValueFormatter getValueFormatter() {
    return valueFormatter;
  }

  public void setValueFormatter(ValueFormatter formatter) {
    this.valueFormatter = formatter;
  }
}
