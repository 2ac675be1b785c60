/*
 * Binds the payment_completion_fragment layout to typed fields, so callers reach its seventeen
 * child views without doing lookups of their own. Either inflate overload builds the view tree and
 * hands the root to bind. bind resolves each required id below the root in a fixed order. It
 * either returns a fully populated instance or throws on the first id it cannot find. Every public
 * field is final and set once in the private constructor, so a binding holds exactly the views
 * found at bind time.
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

/**
 * Instances come only from bind, because the constructor is private; both inflate methods end in
 * bind as well.
 */
public final class PaymentCompletionFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View admitAndPrintMargin;

  @NonNull
  public final ButtonBranded admitButton;

  @NonNull
  public final ButtonBranded buyMoreButton;

  @NonNull
  public final ButtonBranded cancelPairingButton;

  @NonNull
  public final ButtonBranded cashDrawerButton;

  @NonNull
  public final TextView confirmationNumberLabel;

  @NonNull
  public final TextView orderDetailsLabel;

  @NonNull
  public final ButtonBranded pairingNextTicketButton;

  @NonNull
  public final TextView pairingTitle;

  /**
   * Found by id below the root, so it is a descendant of the root and not the object returned by
   * getRoot.
   */
  @NonNull
  public final LinearLayout pairingView;

  /**
   * Looked up below the root like the other children rather than taken from the root, so it
   * differs from getRoot() even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout paymentCompletion;

  @NonNull
  public final ButtonBranded printButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ButtonBranded sellButton;

  @NonNull
  public final StageIndicatorView stageIndicatorView;

  @NonNull
  public final TextView ticketDetailsLabel;

  @NonNull
  public final TextView ticketEventNameLabel;

  private PaymentCompletionFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull View admitAndPrintMargin, @NonNull ButtonBranded admitButton,
      @NonNull ButtonBranded buyMoreButton, @NonNull ButtonBranded cancelPairingButton,
      @NonNull ButtonBranded cashDrawerButton, @NonNull TextView confirmationNumberLabel,
      @NonNull TextView orderDetailsLabel, @NonNull ButtonBranded pairingNextTicketButton,
      @NonNull TextView pairingTitle, @NonNull LinearLayout pairingView,
      @NonNull LinearLayout paymentCompletion, @NonNull ButtonBranded printButton,
      @NonNull ProgressBar progressBar, @NonNull ButtonBranded sellButton,
      @NonNull StageIndicatorView stageIndicatorView, @NonNull TextView ticketDetailsLabel,
      @NonNull TextView ticketEventNameLabel) {
    this.rootView = rootView;
    this.admitAndPrintMargin = admitAndPrintMargin;
    this.admitButton = admitButton;
    this.buyMoreButton = buyMoreButton;
    this.cancelPairingButton = cancelPairingButton;
    this.cashDrawerButton = cashDrawerButton;
    this.confirmationNumberLabel = confirmationNumberLabel;
    this.orderDetailsLabel = orderDetailsLabel;
    this.pairingNextTicketButton = pairingNextTicketButton;
    this.pairingTitle = pairingTitle;
    this.pairingView = pairingView;
    this.paymentCompletion = paymentCompletion;
    this.printButton = printButton;
    this.progressBar = progressBar;
    this.sellButton = sellButton;
    this.stageIndicatorView = stageIndicatorView;
    this.ticketDetailsLabel = ticketDetailsLabel;
    this.ticketEventNameLabel = ticketEventNameLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentCompletionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a container and stays
    // detached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentCompletionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without attaching the view, so the result is always the layout's own root and never parent.
    View root = inflater.inflate(R.layout.payment_completion_fragment, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentCompletionFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before it runs, so when a break leaves the block, id still names the
    // view that was missing; lookups stop at the first miss, so only one missing id is ever
    // reported.
    missingId: {
      id = R.id.admitAndPrintMargin;
      // findChildViewById searches the views below rootView, never rootView itself.
      View admitAndPrintMargin = ViewBindings.findChildViewById(rootView, id);
      if (admitAndPrintMargin == null) {
        break missingId;
      }

      id = R.id.admitButton;
      ButtonBranded admitButton = ViewBindings.findChildViewById(rootView, id);
      if (admitButton == null) {
        break missingId;
      }

      id = R.id.buyMoreButton;
      ButtonBranded buyMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (buyMoreButton == null) {
        break missingId;
      }

      id = R.id.cancelPairingButton;
      ButtonBranded cancelPairingButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelPairingButton == null) {
        break missingId;
      }

      id = R.id.cashDrawerButton;
      ButtonBranded cashDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (cashDrawerButton == null) {
        break missingId;
      }

      id = R.id.confirmationNumberLabel;
      TextView confirmationNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (confirmationNumberLabel == null) {
        break missingId;
      }

      id = R.id.orderDetailsLabel;
      TextView orderDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsLabel == null) {
        break missingId;
      }

      id = R.id.pairingNextTicketButton;
      ButtonBranded pairingNextTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (pairingNextTicketButton == null) {
        break missingId;
      }

      id = R.id.pairingTitle;
      TextView pairingTitle = ViewBindings.findChildViewById(rootView, id);
      if (pairingTitle == null) {
        break missingId;
      }

      id = R.id.pairingView;
      LinearLayout pairingView = ViewBindings.findChildViewById(rootView, id);
      if (pairingView == null) {
        break missingId;
      }

      id = R.id.paymentCompletion;
      LinearLayout paymentCompletion = ViewBindings.findChildViewById(rootView, id);
      if (paymentCompletion == null) {
        break missingId;
      }

      id = R.id.printButton;
      ButtonBranded printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sellButton;
      ButtonBranded sellButton = ViewBindings.findChildViewById(rootView, id);
      if (sellButton == null) {
        break missingId;
      }

      id = R.id.stageIndicatorView;
      StageIndicatorView stageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (stageIndicatorView == null) {
        break missingId;
      }

      id = R.id.ticketDetailsLabel;
      TextView ticketDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (ticketDetailsLabel == null) {
        break missingId;
      }

      id = R.id.ticketEventNameLabel;
      TextView ticketEventNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (ticketEventNameLabel == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root passed to bind is not a LinearLayout;
      // that can happen only after all seventeen lookups have succeeded.
      return new PaymentCompletionFragmentBinding((LinearLayout) rootView, admitAndPrintMargin,
          admitButton, buyMoreButton, cancelPairingButton, cashDrawerButton,
          confirmationNumberLabel, orderDetailsLabel, pairingNextTicketButton, pairingTitle,
          pairingView, paymentCompletion, printButton, progressBar, sellButton, stageIndicatorView,
          ticketDetailsLabel, ticketEventNameLabel);
    }
    // For a missing admitButton the message reads "Missing required view with ID:
    // com.solrira.boxoffice:id/admitButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
