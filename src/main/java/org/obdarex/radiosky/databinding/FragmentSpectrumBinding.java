/*
 * Wraps the spectrum screen layout, a CoordinatorLayout root holding a LineChart from the
 * MPAndroidChart library, a title and two label and slider pairs for averaging and update rate,
 * plus a toggle button. Both inflate overloads produce the tree and pass it to bind, which finds
 * the seven children by id in a fixed order. bind builds the object only when every child is
 * present, so callers can use each field without null checks for as long as they hold the binding.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import org.obdarex.radiosky.R;

public final class FragmentSpectrumBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView averagingLabel;

  @NonNull
  public final Slider averagingSlider;

  @NonNull
  public final TextView chartTitle;

  /**
   * The chart is found by id like the other children. If a view of another class sits under this
   * id, the typed local in bind throws ClassCastException instead of yielding null.
   */
  @NonNull
  public final LineChart spectrumChart;

  @NonNull
  public final MaterialButton toggleButton;

  @NonNull
  public final TextView updateRateLabel;

  @NonNull
  public final Slider updateRateSlider;

  private FragmentSpectrumBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView averagingLabel, @NonNull Slider averagingSlider,
      @NonNull TextView chartTitle, @NonNull LineChart spectrumChart,
      @NonNull MaterialButton toggleButton, @NonNull TextView updateRateLabel,
      @NonNull Slider updateRateSlider) {
    this.rootView = rootView;
    this.averagingLabel = averagingLabel;
    this.averagingSlider = averagingSlider;
    this.chartTitle = chartTitle;
    this.spectrumChart = spectrumChart;
    this.toggleButton = toggleButton;
    this.updateRateLabel = updateRateLabel;
    this.updateRateSlider = updateRateSlider;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpectrumBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no attaching and no parent-based layout params for the root; the caller's
    // container supplies them when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpectrumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs the root's layout params here, because attach is false. Attaching is
    // left to addView so that bind receives the inflated root, and attachToParent true with a null
    // parent fails there.
    View root = inflater.inflate(R.layout.fragment_spectrum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpectrumBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The seven lookups run from averagingLabel to updateRateSlider, with id set before each one.
    // For example, if the chart is missing, averagingLabel, averagingSlider and chartTitle pass,
    // id is R.id.spectrumChart at the break, and the last three are never searched.
    missingId: {
      id = R.id.averagingLabel;
      TextView averagingLabel = ViewBindings.findChildViewById(rootView, id);
      if (averagingLabel == null) {
        break missingId;
      }

      id = R.id.averagingSlider;
      Slider averagingSlider = ViewBindings.findChildViewById(rootView, id);
      if (averagingSlider == null) {
        break missingId;
      }

      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.spectrumChart;
      LineChart spectrumChart = ViewBindings.findChildViewById(rootView, id);
      if (spectrumChart == null) {
        break missingId;
      }

      id = R.id.toggleButton;
      MaterialButton toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.updateRateLabel;
      TextView updateRateLabel = ViewBindings.findChildViewById(rootView, id);
      if (updateRateLabel == null) {
        break missingId;
      }

      id = R.id.updateRateSlider;
      Slider updateRateSlider = ViewBindings.findChildViewById(rootView, id);
      if (updateRateSlider == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast then requires the root itself to
      // be a CoordinatorLayout.
      return new FragmentSpectrumBinding((CoordinatorLayout) rootView, averagingLabel,
          averagingSlider, chartTitle, spectrumChart, toggleButton, updateRateLabel,
          updateRateSlider);
    }
    // getResourceName produces the package:type/entry name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
