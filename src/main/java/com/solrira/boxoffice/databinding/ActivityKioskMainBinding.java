/*
 * Binds the activity_kiosk_main layout, holding its ConstraintLayout root and five child views:
 * two buttons, a logo image and two text labels. The inflate overloads inflate the layout and pass
 * it to bind. bind looks up each child by id in a fixed order and builds the binding only when
 * every lookup succeeds. Otherwise it throws a NullPointerException naming the first id it could
 * not find. The background field refers to the root itself, not to a separate child.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

public final class ActivityKioskMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final Button buyTicketsButton;

  @NonNull
  public final Button closeView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView welcomeDescriptionLabel;

  @NonNull
  public final TextView welcomeLabel;

  private ActivityKioskMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull Button buyTicketsButton,
      @NonNull Button closeView, @NonNull ImageView logo,
      @NonNull TextView welcomeDescriptionLabel, @NonNull TextView welcomeLabel) {
    this.rootView = rootView;
    this.background = background;
    this.buyTicketsButton = buyTicketsButton;
    this.closeView = closeView;
    this.logo = logo;
    this.welcomeDescriptionLabel = welcomeDescriptionLabel;
    this.welcomeLabel = welcomeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKioskMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKioskMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it. Attaching
    // happens in the next step, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_kiosk_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKioskMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException ahead of any missing-id check.
      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.buyTicketsButton;
      Button buyTicketsButton = ViewBindings.findChildViewById(rootView, id);
      if (buyTicketsButton == null) {
        break missingId;
      }

      id = R.id.closeView;
      Button closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.welcomeDescriptionLabel;
      TextView welcomeDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.welcomeLabel;
      TextView welcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLabel == null) {
        break missingId;
      }

      return new ActivityKioskMainBinding((ConstraintLayout) rootView, background, buyTicketsButton,
          closeView, logo, welcomeDescriptionLabel, welcomeLabel);
    }
    // getResourceName yields the full package:type/entry name of the id left by the break. For
    // example, if closeView is absent, the message ends in ":id/closeView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
