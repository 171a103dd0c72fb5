/*
 * Wraps the sign-in screen layout, a ScrollView root holding email and password inputs inside a
 * LinearLayout, a circular progress indicator, three buttons and a sign-up text view. Creating the
 * tree and resolving its children are split: inflate only builds the views, and bind finds the
 * eight children by id and passes them to the private constructor. bind either returns a binding
 * with every field set or throws, naming the first child it could not find.
 */
package org.obdarex.radiosky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

import org.obdarex.radiosky.R;

public final class FragmentSignInBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Both input fields are TextInputEditText; the layout must declare that class, or a subclass,
   * under these ids, or the typed lookup in bind fails with a cast error.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final LinearLayout emailPasswordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final MaterialButton signInEmailButton;

  @NonNull
  public final MaterialButton signInGoogleButton;

  @NonNull
  public final TextView signUpLink;

  @NonNull
  public final MaterialButton submitEmailButton;

  /**
   * Only bind calls this, after each argument has passed its null check, so the fields are set
   * exactly once and never hold null.
   */
  private FragmentSignInBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText emailInput, @NonNull LinearLayout emailPasswordLayout,
      @NonNull TextInputEditText passwordInput, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull MaterialButton signInEmailButton, @NonNull MaterialButton signInGoogleButton,
      @NonNull TextView signUpLink, @NonNull MaterialButton submitEmailButton) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailPasswordLayout = emailPasswordLayout;
    this.passwordInput = passwordInput;
    this.progressIndicator = progressIndicator;
    this.signInEmailButton = signInEmailButton;
    this.signInGoogleButton = signInGoogleButton;
    this.signUpLink = signUpLink;
    this.submitEmailButton = submitEmailButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the root is not placed anywhere until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false always returns the new root and not parent, which is what
    // bind needs. The separate addView then attaches it only when asked, and it needs a non-null
    // parent to do so.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups follow field order. If emailInput, emailPasswordLayout and passwordInput are found
    // but progressIndicator is not, the break leaves id equal to R.id.progressIndicator, and the
    // four button and link lookups are skipped.
    missingId: {
      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailPasswordLayout;
      LinearLayout emailPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailPasswordLayout == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.signInEmailButton;
      MaterialButton signInEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (signInEmailButton == null) {
        break missingId;
      }

      id = R.id.signInGoogleButton;
      MaterialButton signInGoogleButton = ViewBindings.findChildViewById(rootView, id);
      if (signInGoogleButton == null) {
        break missingId;
      }

      id = R.id.signUpLink;
      TextView signUpLink = ViewBindings.findChildViewById(rootView, id);
      if (signUpLink == null) {
        break missingId;
      }

      id = R.id.submitEmailButton;
      MaterialButton submitEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (submitEmailButton == null) {
        break missingId;
      }

      // The cast assumes the root is a ScrollView and is reached only after all eight children
      // were found.
      return new FragmentSignInBinding((ScrollView) rootView, emailInput, emailPasswordLayout,
          passwordInput, progressIndicator, signInEmailButton, signInGoogleButton, signUpLink,
          submitEmailButton);
    }
    // Converts the id left by the break into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
