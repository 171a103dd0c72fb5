/*
 * Wraps the observe screen layout, whose NestedScrollView root holds two sliders, a mode
 * RecyclerView, an observe button, a hardware status card, icon and text pairs for gps and rtlsdr
 * status, and a general status text. Callers obtain it from either inflate overload, which both
 * funnel into bind, or call bind on a view that is already inflated. bind resolves the ten
 * children in a fixed order and constructs the object only when every lookup succeeds. The fields
 * then give direct typed access to those views for as long as the caller keeps the binding.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import org.obdarex.radiosky.R;

public final class FragmentObserveBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Slider gainSlider;

  @NonNull
  public final ImageView gpsStatusIcon;

  @NonNull
  public final TextView gpsStatusText;

  @NonNull
  public final MaterialCardView hardwareStatusCard;

  @NonNull
  public final Slider integrationTimeSlider;

  @NonNull
  public final RecyclerView modeRecyclerView;

  @NonNull
  public final MaterialButton observeButton;

  @NonNull
  public final ImageView rtlsdrStatusIcon;

  @NonNull
  public final TextView rtlsdrStatusText;

  @NonNull
  public final TextView statusText;

  private FragmentObserveBinding(@NonNull NestedScrollView rootView, @NonNull Slider gainSlider,
      @NonNull ImageView gpsStatusIcon, @NonNull TextView gpsStatusText,
      @NonNull MaterialCardView hardwareStatusCard, @NonNull Slider integrationTimeSlider,
      @NonNull RecyclerView modeRecyclerView, @NonNull MaterialButton observeButton,
      @NonNull ImageView rtlsdrStatusIcon, @NonNull TextView rtlsdrStatusText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.gainSlider = gainSlider;
    this.gpsStatusIcon = gpsStatusIcon;
    this.gpsStatusText = gpsStatusText;
    this.hardwareStatusCard = hardwareStatusCard;
    this.integrationTimeSlider = integrationTimeSlider;
    this.modeRecyclerView = modeRecyclerView;
    this.observeButton = observeButton;
    this.rtlsdrStatusIcon = rtlsdrStatusIcon;
    this.rtlsdrStatusText = rtlsdrStatusText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObserveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params against.
    // Whichever container later adds the root decides its sizing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentObserveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the optional addView below does that instead, so
    // bind gets the inflated root rather than parent. A null parent combined with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.fragment_observe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentObserveBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each assignment to a typed local casts the view found under that id, so a view of another
    // class under the same id fails with ClassCastException rather than a null. For example, if
    // only observeButton is missing, the six earlier lookups pass and the message names
    // observeButton.
    missingId: {
      id = R.id.gainSlider;
      Slider gainSlider = ViewBindings.findChildViewById(rootView, id);
      if (gainSlider == null) {
        break missingId;
      }

      id = R.id.gpsStatusIcon;
      ImageView gpsStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusIcon == null) {
        break missingId;
      }

      id = R.id.gpsStatusText;
      TextView gpsStatusText = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusText == null) {
        break missingId;
      }

      id = R.id.hardwareStatusCard;
      MaterialCardView hardwareStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (hardwareStatusCard == null) {
        break missingId;
      }

      id = R.id.integrationTimeSlider;
      Slider integrationTimeSlider = ViewBindings.findChildViewById(rootView, id);
      if (integrationTimeSlider == null) {
        break missingId;
      }

      id = R.id.modeRecyclerView;
      RecyclerView modeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (modeRecyclerView == null) {
        break missingId;
      }

      id = R.id.observeButton;
      MaterialButton observeButton = ViewBindings.findChildViewById(rootView, id);
      if (observeButton == null) {
        break missingId;
      }

      id = R.id.rtlsdrStatusIcon;
      ImageView rtlsdrStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (rtlsdrStatusIcon == null) {
        break missingId;
      }

      id = R.id.rtlsdrStatusText;
      TextView rtlsdrStatusText = ViewBindings.findChildViewById(rootView, id);
      if (rtlsdrStatusText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // This cast requires the root to be a NestedScrollView, which is checked only after all ten
      // children were found; any other root type fails here with ClassCastException.
      return new FragmentObserveBinding((NestedScrollView) rootView, gainSlider, gpsStatusIcon,
          gpsStatusText, hardwareStatusCard, integrationTimeSlider, modeRecyclerView, observeButton,
          rtlsdrStatusIcon, rtlsdrStatusText, statusText);
    }
    // getResourceName maps the numeric id back to its package:type/entry name so the message is
    // readable; this line runs only after a lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
