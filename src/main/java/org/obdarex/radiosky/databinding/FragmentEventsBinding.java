/*
 * Wraps the events screen layout and gives callers typed references to its parts: a
 * CoordinatorLayout root holding an empty-state LinearLayout, a RecyclerView and a filter button.
 * Both inflate overloads end in bind, which looks up each child under the root and builds the
 * instance only once all three are found. A missing child stops construction with an exception
 * naming its id.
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

import org.obdarex.radiosky.R;

public final class FragmentEventsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final RecyclerView eventsRecyclerView;

  @NonNull
  public final MaterialButton filterButton;

  private FragmentEventsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyState, @NonNull RecyclerView eventsRecyclerView,
      @NonNull MaterialButton filterButton) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.eventsRecyclerView = eventsRecyclerView;
    this.filterButton = filterButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params for the root without attaching it, and
    // addView attaches it only on request. That way bind always receives the inflated root and
    // never the parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order and the id is updated before each one. If emptyState is present
    // but eventsRecyclerView is absent, id still holds R.id.eventsRecyclerView at the break, so
    // the message names that view and filterButton is never searched.
    missingId: {
      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.eventsRecyclerView;
      RecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      id = R.id.filterButton;
      MaterialButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      return new FragmentEventsBinding((CoordinatorLayout) rootView, emptyState, eventsRecyclerView,
          filterButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
