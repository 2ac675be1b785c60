/*
 * Binds the activity_login layout, whose root is a ScrollView, exposing two text fields, four
 * buttons, a progress bar, a text logo and the root again as scrollView. bind looks up the eight
 * children by id in declaration order. It stops at the first one not found and throws a
 * NullPointerException that names its resource. Only when all eight are present does it cast the
 * root and build the binding. Both inflate overloads end in bind, so they share this check.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final Button forgotPasswordButton;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ProgressBar loginButtonProgress;

  @NonNull
  public final TextView logo;

  @NonNull
  public final Button needHelpButton;

  @NonNull
  public final EditText passField;

  @NonNull
  public final Button screenOrientationButton;

  /**
   * Refers to the same ScrollView as rootView, taken from the root by cast rather than by id.
   */
  @NonNull
  public final ScrollView scrollView;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull EditText emailField,
      @NonNull Button forgotPasswordButton, @NonNull Button loginButton,
      @NonNull ProgressBar loginButtonProgress, @NonNull TextView logo,
      @NonNull Button needHelpButton, @NonNull EditText passField,
      @NonNull Button screenOrientationButton, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.emailField = emailField;
    this.forgotPasswordButton = forgotPasswordButton;
    this.loginButton = loginButton;
    this.loginButtonProgress = loginButtonProgress;
    this.logo = logo;
    this.needHelpButton = needHelpButton;
    this.passField = passField;
    this.screenOrientationButton = screenOrientationButton;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so passing a parent here only supplies layout
    // params. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The ids mix snake_case (email_field, login_button, pass_field) and camelCase. Each
      // constant must match the id written in the layout, or the lookup returns null and bind
      // throws.
      id = R.id.email_field;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.forgotPasswordButton;
      Button forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_progress;
      ProgressBar loginButtonProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonProgress == null) {
        break missingId;
      }

      id = R.id.logo;
      TextView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.needHelpButton;
      Button needHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (needHelpButton == null) {
        break missingId;
      }

      id = R.id.pass_field;
      EditText passField = ViewBindings.findChildViewById(rootView, id);
      if (passField == null) {
        break missingId;
      }

      id = R.id.screenOrientationButton;
      Button screenOrientationButton = ViewBindings.findChildViewById(rootView, id);
      if (screenOrientationButton == null) {
        break missingId;
      }

      // This cast runs only after all eight lookups pass. So a non-ScrollView root that holds
      // every child fails here with ClassCastException rather than with the NullPointerException
      // below.
      ScrollView scrollView = (ScrollView) rootView;

      return new ActivityLoginBinding((ScrollView) rootView, emailField, forgotPasswordButton,
          loginButton, loginButtonProgress, logo, needHelpButton, passField,
          screenOrientationButton, scrollView);
    }
    // For example, if passField is absent, id still holds R.id.pass_field when the break leaves
    // the block, and the message ends in ":id/pass_field".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
