/*
 * Binds the dashboard layout's views into typed fields, so callers reach them without their own
 * lookups. inflate builds R.layout.fragment_dashboard, adds it to the parent only when asked, and
 * hands the root to bind. bind looks up eight required TextViews under that root in a fixed order.
 * The first one that is absent ends the search and throws a NullPointerException naming that id's
 * resource. The root itself must be a NestedScrollView, because bind casts it to one.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.obdarex.radiosky.R;

/**
 * Holds the root and eight required text views; every field is final and set only by the private
 * constructor, so instances come only from bind.
 */
public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView activeStationsValue;

  @NonNull
  public final TextView collectingAreaValue;

  @NonNull
  public final TextView geographicCoverageValue;

  @NonNull
  public final TextView observationHoursValue;

  @NonNull
  public final TextView recentObservationsValue;

  @NonNull
  public final TextView skaComparisonValue;

  @NonNull
  public final TextView stationCountText;

  @NonNull
  public final TextView totalObservationsValue;

  private FragmentDashboardBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView activeStationsValue, @NonNull TextView collectingAreaValue,
      @NonNull TextView geographicCoverageValue, @NonNull TextView observationHoursValue,
      @NonNull TextView recentObservationsValue, @NonNull TextView skaComparisonValue,
      @NonNull TextView stationCountText, @NonNull TextView totalObservationsValue) {
    this.rootView = rootView;
    this.activeStationsValue = activeStationsValue;
    this.collectingAreaValue = collectingAreaValue;
    this.geographicCoverageValue = geographicCoverageValue;
    this.observationHoursValue = observationHoursValue;
    this.recentObservationsValue = recentObservationsValue;
    this.skaComparisonValue = skaComparisonValue;
    this.stationCountText = stationCountText;
    this.totalObservationsValue = totalObservationsValue;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false always returns the layout's own root rather than the parent,
    // which bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent, because a null one throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Kept outside the block so that, after a break, it still holds the id whose view was not
    // found.
    int id;
    // Labelled block: any null lookup breaks out to the throw below and skips the return.
    missingId: {
      id = R.id.activeStationsValue;
      TextView activeStationsValue = ViewBindings.findChildViewById(rootView, id);
      if (activeStationsValue == null) {
        break missingId;
      }

      id = R.id.collectingAreaValue;
      TextView collectingAreaValue = ViewBindings.findChildViewById(rootView, id);
      if (collectingAreaValue == null) {
        break missingId;
      }

      id = R.id.geographicCoverageValue;
      TextView geographicCoverageValue = ViewBindings.findChildViewById(rootView, id);
      if (geographicCoverageValue == null) {
        break missingId;
      }

      id = R.id.observationHoursValue;
      TextView observationHoursValue = ViewBindings.findChildViewById(rootView, id);
      if (observationHoursValue == null) {
        break missingId;
      }

      id = R.id.recentObservationsValue;
      TextView recentObservationsValue = ViewBindings.findChildViewById(rootView, id);
      if (recentObservationsValue == null) {
        break missingId;
      }

      id = R.id.skaComparisonValue;
      TextView skaComparisonValue = ViewBindings.findChildViewById(rootView, id);
      if (skaComparisonValue == null) {
        break missingId;
      }

      id = R.id.stationCountText;
      TextView stationCountText = ViewBindings.findChildViewById(rootView, id);
      if (stationCountText == null) {
        break missingId;
      }

      id = R.id.totalObservationsValue;
      TextView totalObservationsValue = ViewBindings.findChildViewById(rootView, id);
      if (totalObservationsValue == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView; any other root type throws
      // ClassCastException here.
      return new FragmentDashboardBinding((NestedScrollView) rootView, activeStationsValue,
          collectingAreaValue, geographicCoverageValue, observationHoursValue,
          recentObservationsValue, skaComparisonValue, stationCountText, totalObservationsValue);
    }
    // getResourceName gives the "package:type/entry" form, for example
    // "org.obdarex.radiosky:id/stationCountText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
