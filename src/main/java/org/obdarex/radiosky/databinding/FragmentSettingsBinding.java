/*
 * Wraps the settings screen layout, a ScrollView root holding five switches, two buttons and two
 * text views, and exposes each child as a non-null public field. inflate creates the tree and
 * hands it to bind, which finds the nine children by id in a fixed order and passes them to the
 * private constructor. If any child is absent, bind throws instead of returning a partly filled
 * binding, so a successful result has every field set.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.obdarex.radiosky.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchMaterial autoUploadSwitch;

  @NonNull
  public final MaterialButton githubButton;

  @NonNull
  public final SwitchMaterial keepLocalSwitch;

  @NonNull
  public final SwitchMaterial notifyEventsSwitch;

  @NonNull
  public final SwitchMaterial notifyVerificationsSwitch;

  @NonNull
  public final MaterialButton signOutButton;

  @NonNull
  public final TextView userEmail;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final SwitchMaterial wifiOnlySwitch;

  /**
   * Private so that instances come only from bind, which has already rejected a null for every
   * argument. That is what lets all nine fields be marked non-null.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull SwitchMaterial autoUploadSwitch, @NonNull MaterialButton githubButton,
      @NonNull SwitchMaterial keepLocalSwitch, @NonNull SwitchMaterial notifyEventsSwitch,
      @NonNull SwitchMaterial notifyVerificationsSwitch, @NonNull MaterialButton signOutButton,
      @NonNull TextView userEmail, @NonNull TextView versionText,
      @NonNull SwitchMaterial wifiOnlySwitch) {
    this.rootView = rootView;
    this.autoUploadSwitch = autoUploadSwitch;
    this.githubButton = githubButton;
    this.keepLocalSwitch = keepLocalSwitch;
    this.notifyEventsSwitch = notifyEventsSwitch;
    this.notifyVerificationsSwitch = notifyVerificationsSwitch;
    this.signOutButton = signOutButton;
    this.userEmail = userEmail;
    this.versionText = versionText;
    this.wifiOnlySwitch = wifiOnlySwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the root's placement and layout params to
    // whatever container the caller adds it to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, is used only to build layout params for the root; the false flag keeps
    // the inflater from attaching it. Attaching happens in addView, which requires parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // ViewBindings.findChildViewById searches the views below rootView for the id. If
    // autoUploadSwitch through signOutButton are found but userEmail is not, id holds
    // R.id.userEmail at the break, and versionText and wifiOnlySwitch are never looked up.
    missingId: {
      id = R.id.autoUploadSwitch;
      SwitchMaterial autoUploadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoUploadSwitch == null) {
        break missingId;
      }

      id = R.id.githubButton;
      MaterialButton githubButton = ViewBindings.findChildViewById(rootView, id);
      if (githubButton == null) {
        break missingId;
      }

      id = R.id.keepLocalSwitch;
      SwitchMaterial keepLocalSwitch = ViewBindings.findChildViewById(rootView, id);
      if (keepLocalSwitch == null) {
        break missingId;
      }

      id = R.id.notifyEventsSwitch;
      SwitchMaterial notifyEventsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notifyEventsSwitch == null) {
        break missingId;
      }

      id = R.id.notifyVerificationsSwitch;
      SwitchMaterial notifyVerificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notifyVerificationsSwitch == null) {
        break missingId;
      }

      id = R.id.signOutButton;
      MaterialButton signOutButton = ViewBindings.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      id = R.id.userEmail;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.wifiOnlySwitch;
      SwitchMaterial wifiOnlySwitch = ViewBindings.findChildViewById(rootView, id);
      if (wifiOnlySwitch == null) {
        break missingId;
      }

      // The root must be a ScrollView; a root of another type passes every lookup and then fails
      // on this cast.
      return new FragmentSettingsBinding((ScrollView) rootView, autoUploadSwitch, githubButton,
          keepLocalSwitch, notifyEventsSwitch, notifyVerificationsSwitch, signOutButton, userEmail,
          versionText, wifiOnlySwitch);
    }
    // This line is reached only through a break, so id always names the single child whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
