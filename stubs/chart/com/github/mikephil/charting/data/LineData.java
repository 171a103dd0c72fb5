/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SpectrumFragment and FragmentSpectrumBinding use.
 */
package com.github.mikephil.charting.data;

public class LineData {
  private final LineDataSet dataSet;

  public LineData(LineDataSet dataSet) {
    this.dataSet = dataSet;
  }

  public LineDataSet getDataSet() {
    return dataSet;
  }
}
