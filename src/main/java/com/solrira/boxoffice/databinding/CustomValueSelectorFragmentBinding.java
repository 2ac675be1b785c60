/*
 * Binds the views of the cash keypad layout to typed final fields. Either inflate overload
 * inflates custom_value_selector_fragment without attaching it, adds it to the parent by hand when
 * asked, and passes the root to bind. bind can also be called on a view inflated elsewhere. It
 * looks up each required id below the root, hands the included customer layout to
 * CustomerDetailsBinding.bind, and builds the binding only when every view is found. A missing
 * view ends bind with a NullPointerException that names its id; a view of the wrong class fails
 * with ClassCastException instead.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syvidex.shop.common.branding.ButtonBranded;
import com.solrira.boxoffice.R;

/**
 * Views of custom_value_selector_fragment, the cash keypad: the digit keys btn0 to btn9, btnCancel
 * and btnDecimalSeparator, the amount and total labels, and the confirm and cash-drawer buttons.
 * customer is the binding of the included customer_details layout.
 */
public final class CustomValueSelectorFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to LinearLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn0;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final Button btn5;

  @NonNull
  public final Button btn6;

  @NonNull
  public final Button btn7;

  @NonNull
  public final Button btn8;

  @NonNull
  public final Button btn9;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDecimalSeparator;

  @NonNull
  public final ButtonBranded cashDrawerButton;

  @NonNull
  public final TextView changeValue;

  @NonNull
  public final ButtonBranded confirmButton;

  /**
   * A nested binding rather than a view. Its own fields reach the customer name and email texts,
   * and its getRoot gives the root of the included layout.
   */
  @NonNull
  public final CustomerDetailsBinding customer;

  @NonNull
  public final TextView priceInputValue;

  @NonNull
  public final TextView totalValue;

  /**
   * Private, so instances come only from bind, after each view has been found.
   */
  private CustomValueSelectorFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button btn0,
      @NonNull Button btn1, @NonNull Button btn2, @NonNull Button btn3, @NonNull Button btn4,
      @NonNull Button btn5, @NonNull Button btn6, @NonNull Button btn7, @NonNull Button btn8,
      @NonNull Button btn9, @NonNull Button btnCancel, @NonNull Button btnDecimalSeparator,
      @NonNull ButtonBranded cashDrawerButton, @NonNull TextView changeValue,
      @NonNull ButtonBranded confirmButton, @NonNull CustomerDetailsBinding customer,
      @NonNull TextView priceInputValue, @NonNull TextView totalValue) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnCancel = btnCancel;
    this.btnDecimalSeparator = btnDecimalSeparator;
    this.cashDrawerButton = cashDrawerButton;
    this.changeValue = changeValue;
    this.confirmButton = confirmButton;
    this.customer = customer;
    this.priceInputValue = priceInputValue;
    this.totalValue = totalValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root is inflated with no parent to build its layout
   * params from.
   */
  @NonNull
  public static CustomValueSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent even when not attaching lets the inflater build the root's layout params for
   * that parent's type.
   */
  @NonNull
  public static CustomValueSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The binding wraps the inflated root, never the parent. A true attachToParent with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.custom_value_selector_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root inflated elsewhere, as long as it is a LinearLayout that holds every id
   * looked up below.
   */
  @NonNull
  public static CustomValueSelectorFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup sets id first, so a null result leaves the block with id naming the view
      // that was not found.
      id = R.id.btn0;
      // Lookups run in alphabetical order of the id names, not in layout order. If btnCancel and
      // totalValue are both missing, the message names btnCancel.
      Button btn0 = ViewBindings.findChildViewById(rootView, id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn1;
      Button btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      Button btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      Button btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      Button btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      Button btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      Button btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      Button btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDecimalSeparator;
      Button btnDecimalSeparator = ViewBindings.findChildViewById(rootView, id);
      if (btnDecimalSeparator == null) {
        break missingId;
      }

      id = R.id.cashDrawerButton;
      // The assignment checks the declared type. A plain Button under cashDrawerButton throws
      // ClassCastException, not the missing-view exception.
      ButtonBranded cashDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (cashDrawerButton == null) {
        break missingId;
      }

      id = R.id.changeValue;
      TextView changeValue = ViewBindings.findChildViewById(rootView, id);
      if (changeValue == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      ButtonBranded confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // customer is the include of customer_details; its own root has no id.
      id = R.id.customer;
      // Found as a plain View because CustomerDetailsBinding.bind checks its inner views on this
      // subtree. That bind casts the included root to LinearLayout, so the include root must be
      // one.
      View customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }
      // Any exception from CustomerDetailsBinding.bind propagates from here unchanged,
      // before the remaining views of this layout are looked up.
      CustomerDetailsBinding customerBinding = CustomerDetailsBinding.bind(customer);

      id = R.id.priceInputValue;
      TextView priceInputValue = ViewBindings.findChildViewById(rootView, id);
      if (priceInputValue == null) {
        break missingId;
      }

      id = R.id.totalValue;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that holds every id but is not a LinearLayout
      // fails here with ClassCastException.
      return new CustomValueSelectorFragmentBinding((LinearLayout) rootView, btn0, btn1, btn2, btn3,
          btn4, btn5, btn6, btn7, btn8, btn9, btnCancel, btnDecimalSeparator, cashDrawerButton,
          changeValue, confirmButton, customerBinding, priceInputValue, totalValue);
    }
    // Reached only through a break, with id still holding the failed lookup. When btn0 is absent,
    // id is R.id.btn0 and the message ends in id/btn0.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller gets either a binding with every field set or
    // no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
