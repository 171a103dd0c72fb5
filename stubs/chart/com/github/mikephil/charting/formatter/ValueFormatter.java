/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SpectrumFragment and FragmentSpectrumBinding use.
 */
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label; by default the value itself. */
public class ValueFormatter {
  public String getFormattedValue(float value) {
    return String.valueOf(value);
  }
}
