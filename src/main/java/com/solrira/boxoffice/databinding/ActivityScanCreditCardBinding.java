/*
 * Binds the activity_scan_credit_card layout: a LinearLayout root holding a Stripe
 * CardMultilineWidget for card entry, a ButtonBranded pay button with its progress bar, a
 * StageIndicatorView and a total label. Each inflate overload inflates the layout and passes the
 * root to bind. bind finds the five children by id in field order and returns a binding only when
 * all are present. At the first absent id it stops and throws a NullPointerException carrying that
 * id's resource name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syvidex.shop.common.branding.ButtonBranded;
import com.solrira.boxoffice.R;
import com.solrira.boxoffice.common.StageIndicatorView;
import com.stripe.android.view.CardMultilineWidget;

public final class ActivityScanCreditCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardMultilineWidget cardInputWidget;

  @NonNull
  public final ButtonBranded payButton;

  @NonNull
  public final ProgressBar payButtonProgress;

  @NonNull
  public final StageIndicatorView stageIndicatorView;

  @NonNull
  public final TextView totalLabel;

  private ActivityScanCreditCardBinding(@NonNull LinearLayout rootView,
      @NonNull CardMultilineWidget cardInputWidget, @NonNull ButtonBranded payButton,
      @NonNull ProgressBar payButtonProgress, @NonNull StageIndicatorView stageIndicatorView,
      @NonNull TextView totalLabel) {
    this.rootView = rootView;
    this.cardInputWidget = cardInputWidget;
    this.payButton = payButton;
    this.payButtonProgress = payButtonProgress;
    this.stageIndicatorView = stageIndicatorView;
    this.totalLabel = totalLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanCreditCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the attachToParent flag is applied below by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scan_credit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanCreditCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById returns its result typed to the assigned variable. So each variable's
      // type must match the view in the layout, or the assignment fails with ClassCastException.
      id = R.id.cardInputWidget;
      CardMultilineWidget cardInputWidget = ViewBindings.findChildViewById(rootView, id);
      if (cardInputWidget == null) {
        break missingId;
      }

      id = R.id.payButton;
      ButtonBranded payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.payButtonProgress;
      ProgressBar payButtonProgress = ViewBindings.findChildViewById(rootView, id);
      if (payButtonProgress == null) {
        break missingId;
      }

      id = R.id.stageIndicatorView;
      StageIndicatorView stageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (stageIndicatorView == null) {
        break missingId;
      }

      id = R.id.totalLabel;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child has been found, so a root of
      // another type fails at this point with ClassCastException.
      return new ActivityScanCreditCardBinding((LinearLayout) rootView, cardInputWidget, payButton,
          payButtonProgress, stageIndicatorView, totalLabel);
    }
    // For example, with no totalLabel in the layout, id is R.id.totalLabel at the break and the
    // message ends in ":id/totalLabel".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
