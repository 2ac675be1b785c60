/*
 * Binds the ticket_item layout, rooted in a FrameLayout, to thirteen typed fields covering badges,
 * labels, the two quantity buttons and a quantity group. inflate creates the tree with the
 * inflater's own attach turned off, attaching by hand if asked, then hands it to bind. bind looks
 * up each child in alphabetical order of id name, stops at the first one not found and throws with
 * its resource name. Only when all thirteen are found does it call the private constructor.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

public final class TicketItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bundleBadge;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View bundleBar;

  @NonNull
  public final ImageView decrementButton;

  @NonNull
  public final ImageView incrementButton;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView offSaleBadge;

  @NonNull
  public final TextView outOfStockBadge;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final TextView productBadge;

  @NonNull
  public final LinearLayout quantityGroupView;

  @NonNull
  public final TextView quantityLabel;

  @NonNull
  public final TextView seasonBadge;

  @NonNull
  public final TextView stockInfo;

  /**
   * Called only from bind, with every reference already checked non-null.
   */
  private TicketItemBinding(@NonNull FrameLayout rootView, @NonNull TextView bundleBadge,
      @NonNull View bundleBar, @NonNull ImageView decrementButton,
      @NonNull ImageView incrementButton, @NonNull TextView nameLabel,
      @NonNull TextView offSaleBadge, @NonNull TextView outOfStockBadge,
      @NonNull TextView priceLabel, @NonNull TextView productBadge,
      @NonNull LinearLayout quantityGroupView, @NonNull TextView quantityLabel,
      @NonNull TextView seasonBadge, @NonNull TextView stockInfo) {
    this.rootView = rootView;
    this.bundleBadge = bundleBadge;
    this.bundleBar = bundleBar;
    this.decrementButton = decrementButton;
    this.incrementButton = incrementButton;
    this.nameLabel = nameLabel;
    this.offSaleBadge = offSaleBadge;
    this.outOfStockBadge = outOfStockBadge;
    this.priceLabel = priceLabel;
    this.productBadge = productBadge;
    this.quantityGroupView = quantityGroupView;
    this.quantityLabel = quantityLabel;
    this.seasonBadge = seasonBadge;
    this.stockInfo = stockInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container
    // and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size layout params for that
    // container. The manual addView below requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.ticket_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is rewritten before every lookup, so a break carries the id of the view just found
    // missing down to the throw below.
    missingId: {
      id = R.id.bundleBadge;
      TextView bundleBadge = ViewBindings.findChildViewById(rootView, id);
      if (bundleBadge == null) {
        break missingId;
      }

      id = R.id.bundleBar;
      // Found as View, so the layout may use any view type under this id without failing the
      // lookup.
      View bundleBar = ViewBindings.findChildViewById(rootView, id);
      if (bundleBar == null) {
        break missingId;
      }

      id = R.id.decrementButton;
      ImageView decrementButton = ViewBindings.findChildViewById(rootView, id);
      if (decrementButton == null) {
        break missingId;
      }

      id = R.id.incrementButton;
      ImageView incrementButton = ViewBindings.findChildViewById(rootView, id);
      if (incrementButton == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.offSaleBadge;
      TextView offSaleBadge = ViewBindings.findChildViewById(rootView, id);
      if (offSaleBadge == null) {
        break missingId;
      }

      id = R.id.outOfStockBadge;
      TextView outOfStockBadge = ViewBindings.findChildViewById(rootView, id);
      if (outOfStockBadge == null) {
        break missingId;
      }

      id = R.id.priceLabel;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.productBadge;
      TextView productBadge = ViewBindings.findChildViewById(rootView, id);
      if (productBadge == null) {
        break missingId;
      }

      id = R.id.quantityGroupView;
      LinearLayout quantityGroupView = ViewBindings.findChildViewById(rootView, id);
      if (quantityGroupView == null) {
        break missingId;
      }

      id = R.id.quantityLabel;
      TextView quantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityLabel == null) {
        break missingId;
      }

      id = R.id.seasonBadge;
      TextView seasonBadge = ViewBindings.findChildViewById(rootView, id);
      if (seasonBadge == null) {
        break missingId;
      }

      id = R.id.stockInfo;
      TextView stockInfo = ViewBindings.findChildViewById(rootView, id);
      if (stockInfo == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a root of another type fails with ClassCastException, not
      // with the missing-view message.
      return new TicketItemBinding((FrameLayout) rootView, bundleBadge, bundleBar, decrementButton,
          incrementButton, nameLabel, offSaleBadge, outOfStockBadge, priceLabel, productBadge,
          quantityGroupView, quantityLabel, seasonBadge, stockInfo);
    }
    // Example: if every view up to priceLabel is present but productBadge is missing, id still
    // holds R.id.productBadge and the exception text ends with that id's package:type/entry name.
    // quantityGroupView and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
