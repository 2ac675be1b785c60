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

import com.solrira.boxoffice.R;

/**
 * Views of customer_details, the customer's name and email shown on the payment screens. It is
 * included by custom_value_selector_fragment under the id customer and by
 * activity_scan_credit_card without an id.
 */
public final class CustomerDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customerEmail;

  @NonNull
  public final TextView customerName;

  private CustomerDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView customerEmail,
      @NonNull TextView customerName) {
    this.rootView = rootView;
    this.customerEmail = customerEmail;
    this.customerName = customerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.customer_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.customerEmail;
      TextView customerEmail = ViewBindings.findChildViewById(rootView, id);
      if (customerEmail == null) {
        break missingId;
      }

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      return new CustomerDetailsBinding((LinearLayout) rootView, customerEmail, customerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
