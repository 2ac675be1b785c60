/*
 * Binds the ticket_timeslot layout, a FrameLayout root with four TextView children, to typed
 * fields. The root doubles as mainView, so bind looks up only nameLabel, offSaleBadge,
 * outOfStockBadge and stockInfo, in that order. It throws NullPointerException with the resource
 * name of the first one missing.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

public final class TicketTimeslotBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same FrameLayout instance as the root returned by getRoot.
   */
  @NonNull
  public final FrameLayout mainView;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView offSaleBadge;

  @NonNull
  public final TextView outOfStockBadge;

  @NonNull
  public final TextView stockInfo;

  private TicketTimeslotBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mainView,
      @NonNull TextView nameLabel, @NonNull TextView offSaleBadge,
      @NonNull TextView outOfStockBadge, @NonNull TextView stockInfo) {
    this.rootView = rootView;
    this.mainView = mainView;
    this.nameLabel = nameLabel;
    this.offSaleBadge = offSaleBadge;
    this.outOfStockBadge = outOfStockBadge;
    this.stockInfo = stockInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketTimeslotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketTimeslotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach is off; parent only informs layout params, and attachToParent true
    // requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.ticket_timeslot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketTimeslotBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Taken by cast before any id is set, so a root of the wrong type fails here with
      // ClassCastException and never reaches the missing-view path.
      FrameLayout mainView = (FrameLayout) rootView;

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

      id = R.id.stockInfo;
      TextView stockInfo = ViewBindings.findChildViewById(rootView, id);
      if (stockInfo == null) {
        break missingId;
      }

      return new TicketTimeslotBinding((FrameLayout) rootView, mainView, nameLabel, offSaleBadge,
          outOfStockBadge, stockInfo);
    }
    // Example: if nameLabel and offSaleBadge exist but outOfStockBadge does not, id holds
    // R.id.outOfStockBadge, the message names it, and stockInfo is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
