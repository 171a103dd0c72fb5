/*
 * Holds typed references to the views of the item_event card layout: a MaterialCardView root with
 * four text views and two chips. Callers either inflate the layout, optionally attaching it to a
 * parent, or bind a view that is already inflated. Either way, bind looks up every child by ID and
 * fails fast if any is absent, so a returned object has all six fields non-null.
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

public final class ItemEventBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView confidenceScore;

  @NonNull
  public final TextView eventFrequency;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final TextView eventType;

  @NonNull
  public final Chip stationsChip;

  @NonNull
  public final Chip verificationsChip;

  private ItemEventBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView confidenceScore, @NonNull TextView eventFrequency,
      @NonNull TextView eventTime, @NonNull TextView eventType, @NonNull Chip stationsChip,
      @NonNull Chip verificationsChip) {
    this.rootView = rootView;
    this.confidenceScore = confidenceScore;
    this.eventFrequency = eventFrequency;
    this.eventTime = eventTime;
    this.eventType = eventType;
    this.stationsChip = stationsChip;
    this.verificationsChip = verificationsChip;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the layout
    // attributes on the card's XML root are not applied and the card stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is then called on it.
    // Inflating with attach set to false and adding afterwards still lets the inflater take layout
    // params from parent.
    View root = inflater.inflate(R.layout.item_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order, so only the first absent view is reported. If
      // confidenceScore exists but eventFrequency does not, the message names eventFrequency and
      // the later IDs are never checked.
      id = R.id.confidenceScore;
      TextView confidenceScore = ViewBindings.findChildViewById(rootView, id);
      if (confidenceScore == null) {
        break missingId;
      }

      id = R.id.eventFrequency;
      TextView eventFrequency = ViewBindings.findChildViewById(rootView, id);
      if (eventFrequency == null) {
        break missingId;
      }

      id = R.id.eventTime;
      TextView eventTime = ViewBindings.findChildViewById(rootView, id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.eventType;
      TextView eventType = ViewBindings.findChildViewById(rootView, id);
      if (eventType == null) {
        break missingId;
      }

      id = R.id.stationsChip;
      Chip stationsChip = ViewBindings.findChildViewById(rootView, id);
      if (stationsChip == null) {
        break missingId;
      }

      id = R.id.verificationsChip;
      Chip verificationsChip = ViewBindings.findChildViewById(rootView, id);
      if (verificationsChip == null) {
        break missingId;
      }

      // The cast needs the layout root to be a MaterialCardView; any other root type throws
      // ClassCastException rather than the missing-view error.
      return new ItemEventBinding((MaterialCardView) rootView, confidenceScore, eventFrequency,
          eventTime, eventType, stationsChip, verificationsChip);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the error is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
