/*
 * Binds the stripe_terminal_settings_fragment layout to seven typed views: two TextViews, two
 * ButtonBranded buttons, a ProgressBar, a RecyclerView and the LinearLayout root. The root is
 * exposed both by getRoot and as stripeTerminalSettings. Callers get a binding from either inflate
 * overload, or from bind on an existing tree. bind looks up six child ids in field order and takes
 * stripeTerminalSettings from the root by a cast. It stops at the first id it cannot find,
 * throwing a NullPointerException with that id's resource name.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syvidex.shop.common.branding.ButtonBranded;
import com.solrira.boxoffice.R;

public final class StripeTerminalSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView connectedInfo;

  @NonNull
  public final ButtonBranded disconnectButton;

  @NonNull
  public final ButtonBranded discoverButton;

  @NonNull
  public final ProgressBar progressIndicator;

  /**
   * Only the view is bound here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView readerRecyclerView;

  /**
   * The same object as rootView; bind sets both from the one root view.
   */
  @NonNull
  public final LinearLayout stripeTerminalSettings;

  @NonNull
  public final TextView updateInfo;

  private StripeTerminalSettingsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView connectedInfo, @NonNull ButtonBranded disconnectButton,
      @NonNull ButtonBranded discoverButton, @NonNull ProgressBar progressIndicator,
      @NonNull RecyclerView readerRecyclerView, @NonNull LinearLayout stripeTerminalSettings,
      @NonNull TextView updateInfo) {
    this.rootView = rootView;
    this.connectedInfo = connectedInfo;
    this.disconnectButton = disconnectButton;
    this.discoverButton = discoverButton;
    this.progressIndicator = progressIndicator;
    this.readerRecyclerView = readerRecyclerView;
    this.stripeTerminalSettings = stripeTerminalSettings;
    this.updateInfo = updateInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeTerminalSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeTerminalSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stripe_terminal_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeTerminalSettingsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress; since the cast further down does not touch it, a missing
    // updateInfo is still reported under its own id.
    missingId: {
      id = R.id.connectedInfo;
      TextView connectedInfo = ViewBindings.findChildViewById(rootView, id);
      if (connectedInfo == null) {
        break missingId;
      }

      id = R.id.disconnectButton;
      ButtonBranded disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.discoverButton;
      ButtonBranded discoverButton = ViewBindings.findChildViewById(rootView, id);
      if (discoverButton == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.readerRecyclerView;
      RecyclerView readerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (readerRecyclerView == null) {
        break missingId;
      }

      // The root carries this id, and findChildViewById only searches below the root, so this
      // field is a cast of the root, placed in the same field order as the lookups around it.
      LinearLayout stripeTerminalSettings = (LinearLayout) rootView;

      id = R.id.updateInfo;
      TextView updateInfo = ViewBindings.findChildViewById(rootView, id);
      if (updateInfo == null) {
        break missingId;
      }

      // Both LinearLayout casts act on the same object, so a root that is not a LinearLayout
      // throws at the earlier cast, before updateInfo is ever looked up.
      return new StripeTerminalSettingsFragmentBinding((LinearLayout) rootView, connectedInfo,
          disconnectButton, discoverButton, progressIndicator, readerRecyclerView,
          stripeTerminalSettings, updateInfo);
    }
    // For a missing readerRecyclerView the message reads "Missing required view with ID:
    // com.solrira.boxoffice:id/readerRecyclerView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
