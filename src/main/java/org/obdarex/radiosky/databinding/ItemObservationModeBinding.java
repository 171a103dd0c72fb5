/*
 * Holds typed references to the item_observation_mode card: two text views and one indicator view
 * under a MaterialCardView root. inflate creates the layout and hands it to bind. bind resolves
 * each child by ID and throws, naming the first one not found, so the three fields are non-null on
 * return.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.obdarex.radiosky.R;

public final class ItemObservationModeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView modeDescription;

  @NonNull
  public final View modeIndicator;

  @NonNull
  public final TextView modeName;

  private ItemObservationModeBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView modeDescription, @NonNull View modeIndicator, @NonNull TextView modeName) {
    this.rootView = rootView;
    this.modeDescription = modeDescription;
    this.modeIndicator = modeIndicator;
    this.modeName = modeName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemObservationModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemObservationModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it.
    // Passing parent to the inflater with attach set to false still gives the root layout params
    // from it.
    View root = inflater.inflate(R.layout.item_observation_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemObservationModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.modeDescription;
      TextView modeDescription = ViewBindings.findChildViewById(rootView, id);
      if (modeDescription == null) {
        break missingId;
      }

      id = R.id.modeIndicator;
      // Typed as a plain View, so the indicator can be any view class in the layout without a cast
      // failing.
      View modeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (modeIndicator == null) {
        break missingId;
      }

      id = R.id.modeName;
      TextView modeName = ViewBindings.findChildViewById(rootView, id);
      if (modeName == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws ClassCastException even after all
      // three children were found.
      return new ItemObservationModeBinding((MaterialCardView) rootView, modeDescription,
          modeIndicator, modeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
