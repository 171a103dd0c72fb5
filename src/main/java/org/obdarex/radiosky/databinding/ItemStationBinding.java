/*
 * Holds typed references to the item_station card: five text views and a status chip inside a
 * MaterialCardView root. Both inflate overloads build the layout and pass it to bind. bind finds
 * each child by ID in a fixed order and throws a NullPointerException naming the first absent one,
 * so every public field is non-null once an object exists.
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
import com.google.android.material.chip.Chip;

import org.obdarex.radiosky.R;

public final class ItemStationBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView lastSeen;

  @NonNull
  public final TextView observationCount;

  @NonNull
  public final TextView stationHardware;

  @NonNull
  public final TextView stationLocation;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final Chip statusChip;

  private ItemStationBinding(@NonNull MaterialCardView rootView, @NonNull TextView lastSeen,
      @NonNull TextView observationCount, @NonNull TextView stationHardware,
      @NonNull TextView stationLocation, @NonNull TextView stationName,
      @NonNull Chip statusChip) {
    this.rootView = rootView;
    this.lastSeen = lastSeen;
    this.observationCount = observationCount;
    this.stationHardware = stationHardware;
    this.stationLocation = stationLocation;
    this.stationName = stationName;
    this.statusChip = statusChip;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and detached, so the caller adds the card to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it.
    // Passing it here with attach set to false lets the inflater derive the card's layout params.
    View root = inflater.inflate(R.layout.item_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // The check order decides which ID is reported. With lastSeen and observationCount present
      // but stationHardware absent, the error names stationHardware and the remaining three are
      // not looked up.
      id = R.id.lastSeen;
      TextView lastSeen = ViewBindings.findChildViewById(rootView, id);
      if (lastSeen == null) {
        break missingId;
      }

      id = R.id.observationCount;
      TextView observationCount = ViewBindings.findChildViewById(rootView, id);
      if (observationCount == null) {
        break missingId;
      }

      id = R.id.stationHardware;
      TextView stationHardware = ViewBindings.findChildViewById(rootView, id);
      if (stationHardware == null) {
        break missingId;
      }

      id = R.id.stationLocation;
      TextView stationLocation = ViewBindings.findChildViewById(rootView, id);
      if (stationLocation == null) {
        break missingId;
      }

      id = R.id.stationName;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.statusChip;
      Chip statusChip = ViewBindings.findChildViewById(rootView, id);
      if (statusChip == null) {
        break missingId;
      }

      // Casting the root to MaterialCardView throws ClassCastException if the layout's root is
      // some other view.
      return new ItemStationBinding((MaterialCardView) rootView, lastSeen, observationCount,
          stationHardware, stationLocation, stationName, statusChip);
    }
    // Reached only through a break, so id holds the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
