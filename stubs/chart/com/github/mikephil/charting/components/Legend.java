/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SpectrumFragment and FragmentSpectrumBinding use.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {}
