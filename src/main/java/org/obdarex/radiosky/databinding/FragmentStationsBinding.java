/*
 * Wraps the stations screen layout, a CoordinatorLayout root holding a RecyclerView, an
 * empty-state LinearLayout, a createFirstStationButton and a createStationFab, and exposes them as
 * typed fields. inflate builds the tree and passes it to bind, which resolves the four children by
 * id and constructs the binding only when none is missing. Otherwise bind throws with the name of
 * the first absent id.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.obdarex.radiosky.R;

public final class FragmentStationsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton createFirstStationButton;

  @NonNull
  public final FloatingActionButton createStationFab;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final RecyclerView stationsRecyclerView;

  private FragmentStationsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton createFirstStationButton,
      @NonNull FloatingActionButton createStationFab, @NonNull LinearLayout emptyState,
      @NonNull RecyclerView stationsRecyclerView) {
    this.rootView = rootView;
    this.createFirstStationButton = createFirstStationButton;
    this.createStationFab = createStationFab;
    this.emptyState = emptyState;
    this.stationsRecyclerView = stationsRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the inflater returns the root itself for bind, with parent used only
    // to build its layout params. The manual addView afterwards needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_stations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStationsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With createFirstStationButton and createStationFab present but emptyState absent, the break
    // leaves id as R.id.emptyState, and the stationsRecyclerView lookup never runs.
    missingId: {
      id = R.id.createFirstStationButton;
      MaterialButton createFirstStationButton = ViewBindings.findChildViewById(rootView, id);
      if (createFirstStationButton == null) {
        break missingId;
      }

      id = R.id.createStationFab;
      FloatingActionButton createStationFab = ViewBindings.findChildViewById(rootView, id);
      if (createStationFab == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.stationsRecyclerView;
      RecyclerView stationsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stationsRecyclerView == null) {
        break missingId;
      }

      // Reached only after all four children were found; the cast requires the root to be a
      // CoordinatorLayout.
      return new FragmentStationsBinding((CoordinatorLayout) rootView, createFirstStationButton,
          createStationFab, emptyState, stationsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
