/*
 * Binds the ticket_selection_fragment layout, a LinearLayout root, to twelve typed fields, one of
 * which is itself a nested binding for the basket area. bind checks the children in alphabetical
 * order of id name and leaves the block at the first absent one to throw with its resource name.
 * The basket child is wrapped by BasketGroupCheckoutBinding.bind as soon as it is found, before
 * the later ids are checked. ticketSelection is the root itself rather than a child that is looked
 * up.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;
import com.solrira.boxoffice.common.StageIndicatorView;

public final class TicketSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addCode;

  @NonNull
  public final Spinner areaSpinner;

  /**
   * Holds the nested binding built from the view found under R.id.basket, not that view itself.
   */
  @NonNull
  public final BasketGroupCheckoutBinding basket;

  @NonNull
  public final LinearLayout changeCurrency;

  @NonNull
  public final TextView changeCurrencyLabel;

  @NonNull
  public final ImageView eventImage;

  @NonNull
  public final TextView eventLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout restartOrder;

  @NonNull
  public final StageIndicatorView stageIndicatorView;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout ticketSelection;

  @NonNull
  public final LinearLayout ticketsContainer;

  private TicketSelectionFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addCode, @NonNull Spinner areaSpinner,
      @NonNull BasketGroupCheckoutBinding basket, @NonNull LinearLayout changeCurrency,
      @NonNull TextView changeCurrencyLabel, @NonNull ImageView eventImage,
      @NonNull TextView eventLabel, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout restartOrder, @NonNull StageIndicatorView stageIndicatorView,
      @NonNull LinearLayout ticketSelection, @NonNull LinearLayout ticketsContainer) {
    this.rootView = rootView;
    this.addCode = addCode;
    this.areaSpinner = areaSpinner;
    this.basket = basket;
    this.changeCurrency = changeCurrency;
    this.changeCurrencyLabel = changeCurrencyLabel;
    this.eventImage = eventImage;
    this.eventLabel = eventLabel;
    this.progressBar = progressBar;
    this.restartOrder = restartOrder;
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
  public static TicketSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; parent, if any, only shapes layout params, and it must be non-null when
    // attachToParent is true since addView is called on it.
    View root = inflater.inflate(R.layout.ticket_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketSelectionFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.addCode;
      LinearLayout addCode = ViewBindings.findChildViewById(rootView, id);
      if (addCode == null) {
        break missingId;
      }

      id = R.id.areaSpinner;
      Spinner areaSpinner = ViewBindings.findChildViewById(rootView, id);
      if (areaSpinner == null) {
        break missingId;
      }

      id = R.id.basket;
      // Looked up as plain View because the field stores a binding built from it rather than the
      // view.
      View basket = ViewBindings.findChildViewById(rootView, id);
      if (basket == null) {
        break missingId;
      }
      // Runs before changeCurrency and the later ids are checked, so any exception from this call
      // comes out ahead of a missing-view error for those ids.
      BasketGroupCheckoutBinding basketBinding = BasketGroupCheckoutBinding.bind(basket);

      id = R.id.changeCurrency;
      LinearLayout changeCurrency = ViewBindings.findChildViewById(rootView, id);
      if (changeCurrency == null) {
        break missingId;
      }

      id = R.id.changeCurrencyLabel;
      TextView changeCurrencyLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeCurrencyLabel == null) {
        break missingId;
      }

      id = R.id.eventImage;
      ImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      id = R.id.eventLabel;
      TextView eventLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventLabel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.restartOrder;
      LinearLayout restartOrder = ViewBindings.findChildViewById(rootView, id);
      if (restartOrder == null) {
        break missingId;
      }

      id = R.id.stageIndicatorView;
      StageIndicatorView stageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (stageIndicatorView == null) {
        break missingId;
      }

      // The root is the ticketSelection view, so it is taken by cast, needs no id assignment and
      // can never trigger the missing-view path.
      LinearLayout ticketSelection = (LinearLayout) rootView;

      id = R.id.ticketsContainer;
      LinearLayout ticketsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ticketsContainer == null) {
        break missingId;
      }

      // rootView is cast twice, here and for ticketSelection, giving the same LinearLayout in both
      // places; a root that is not a LinearLayout already fails at the earlier cast with
      // ClassCastException.
      return new TicketSelectionFragmentBinding((LinearLayout) rootView, addCode, areaSpinner,
          basketBinding, changeCurrency, changeCurrencyLabel, eventImage, eventLabel, progressBar,
          restartOrder, stageIndicatorView, ticketSelection, ticketsContainer);
    }
    // Example: with addCode and areaSpinner present but no basket child, id is R.id.basket when
    // the break leaves, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
