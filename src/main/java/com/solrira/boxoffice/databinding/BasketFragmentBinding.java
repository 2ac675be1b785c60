/*
 * Binds the basket_fragment layout, whose LinearLayout root is also exposed as ticketSelection. It
 * holds basket count and total labels, a RelativeLayout basket view, card and cash buttons, name
 * and email fields, a StageIndicatorView and a LinearLayout for tickets. bind looks up the nine
 * children by id in field order. It casts the root to ticketSelection between the stage indicator
 * and tickets container lookups. The first absent id ends the search with a NullPointerException
 * naming it. Both inflate overloads delegate to bind.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syvidex.shop.common.branding.ButtonBranded;
import com.solrira.boxoffice.R;
import com.solrira.boxoffice.common.StageIndicatorView;

public final class BasketFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView basketCountLabel;

  @NonNull
  public final TextView basketTotalLabel;

  @NonNull
  public final RelativeLayout basketView;

  @NonNull
  public final ButtonBranded cardButton;

  @NonNull
  public final ButtonBranded cashButton;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final EditText nameField;

  @NonNull
  public final StageIndicatorView stageIndicatorView;

  /**
   * The same LinearLayout as rootView, filled in bind by casting the root instead of by id.
   */
  @NonNull
  public final LinearLayout ticketSelection;

  /**
   * Unlike ticketSelection, this one is looked up by id among the root's descendants.
   */
  @NonNull
  public final LinearLayout ticketsContainer;

  private BasketFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView basketCountLabel,
      @NonNull TextView basketTotalLabel, @NonNull RelativeLayout basketView,
      @NonNull ButtonBranded cardButton, @NonNull ButtonBranded cashButton,
      @NonNull EditText emailField, @NonNull EditText nameField,
      @NonNull StageIndicatorView stageIndicatorView, @NonNull LinearLayout ticketSelection,
      @NonNull LinearLayout ticketsContainer) {
    this.rootView = rootView;
    this.basketCountLabel = basketCountLabel;
    this.basketTotalLabel = basketTotalLabel;
    this.basketView = basketView;
    this.cardButton = cardButton;
    this.cashButton = cashButton;
    this.emailField = emailField;
    this.nameField = nameField;
    this.stageIndicatorView = stageIndicatorView;
    this.ticketSelection = ticketSelection;
    this.ticketsContainer = ticketsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasketFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasketFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done through addView below, so a
    // null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.basket_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasketFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.basketCountLabel;
      TextView basketCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (basketCountLabel == null) {
        break missingId;
      }

      id = R.id.basketTotalLabel;
      TextView basketTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (basketTotalLabel == null) {
        break missingId;
      }

      id = R.id.basketView;
      RelativeLayout basketView = ViewBindings.findChildViewById(rootView, id);
      if (basketView == null) {
        break missingId;
      }

      id = R.id.cardButton;
      ButtonBranded cardButton = ViewBindings.findChildViewById(rootView, id);
      if (cardButton == null) {
        break missingId;
      }

      id = R.id.cashButton;
      ButtonBranded cashButton = ViewBindings.findChildViewById(rootView, id);
      if (cashButton == null) {
        break missingId;
      }

      // This id is camelCase emailField, unlike the email_field id used by the login layout; each
      // constant must match the id in its own layout.
      id = R.id.emailField;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.nameField;
      EditText nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.stageIndicatorView;
      StageIndicatorView stageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (stageIndicatorView == null) {
        break missingId;
      }

      // Because this cast sits mid-sequence, a root that is not a LinearLayout but holds the first
      // eight children throws ClassCastException here, before ticketsContainer is checked.
      LinearLayout ticketSelection = (LinearLayout) rootView;

      id = R.id.ticketsContainer;
      LinearLayout ticketsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ticketsContainer == null) {
        break missingId;
      }

      return new BasketFragmentBinding((LinearLayout) rootView, basketCountLabel, basketTotalLabel,
          basketView, cardButton, cashButton, emailField, nameField, stageIndicatorView,
          ticketSelection, ticketsContainer);
    }
    // For example, if cashButton is absent, the first four lookups succeed, id is left as
    // R.id.cashButton, and the message ends in ":id/cashButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
