package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syvidex.shop.common.branding.ButtonBranded;
import com.solrira.boxoffice.R;

/**
 * Views of order_details_fragment: the order summary text, the container that receives one
 * order_item row per item, and the print, resend and refund buttons.
 */
public final class OrderDetailsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mainLabel;

  @NonNull
  public final LinearLayout orderItems;

  @NonNull
  public final ButtonBranded printButton;

  @NonNull
  public final ButtonBranded refundButton;

  @NonNull
  public final ButtonBranded resendButton;

  private OrderDetailsFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView mainLabel,
      @NonNull LinearLayout orderItems, @NonNull ButtonBranded printButton,
      @NonNull ButtonBranded refundButton, @NonNull ButtonBranded resendButton) {
    this.rootView = rootView;
    this.mainLabel = mainLabel;
    this.orderItems = orderItems;
    this.printButton = printButton;
    this.refundButton = refundButton;
    this.resendButton = resendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand so the binding always wraps the inflated root. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.order_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderDetailsFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mainLabel;
      TextView mainLabel = ViewBindings.findChildViewById(rootView, id);
      if (mainLabel == null) {
        break missingId;
      }

      id = R.id.orderItems;
      LinearLayout orderItems = ViewBindings.findChildViewById(rootView, id);
      if (orderItems == null) {
        break missingId;
      }

      // The three buttons must be ButtonBranded; a plain Button under the same id fails
      // with ClassCastException here.
      id = R.id.printButton;
      ButtonBranded printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.refundButton;
      ButtonBranded refundButton = ViewBindings.findChildViewById(rootView, id);
      if (refundButton == null) {
        break missingId;
      }

      id = R.id.resendButton;
      ButtonBranded resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      return new OrderDetailsFragmentBinding((LinearLayout) rootView, mainLabel, orderItems,
          printButton, refundButton, resendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
