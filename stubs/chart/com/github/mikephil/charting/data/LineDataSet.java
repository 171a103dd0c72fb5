/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SpectrumFragment and FragmentSpectrumBinding use.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public class LineDataSet {
  public enum Mode { LINEAR }

  private final List<Entry> entries;
  private int color = Color.BLUE;
  private float lineWidth = 1f;
  private Mode mode = Mode.LINEAR;

  public LineDataSet(List<Entry> entries, String label) {
    this.entries = entries;
  }

  public List<Entry> getEntries() {
    return entries;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /** This stand-in draws the line alone: neither circles nor values. */
  public void setDrawCircles(boolean enabled) {}

  public void setDrawValues(boolean enabled) {}

  public float getLineWidth() {
    return lineWidth;
  }

  public void setLineWidth(float width) {
    this.lineWidth = width;
  }

  public Mode getMode() {
    return mode;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }
}
