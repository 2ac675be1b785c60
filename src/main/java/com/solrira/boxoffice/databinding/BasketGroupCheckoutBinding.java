/*
 * Binds the basket_group_checkout layout, a LinearLayout root also exposed as basketGroup. It
 * holds a ButtonBranded basket button, count and total labels and an inner LinearLayout basket
 * view. bind looks up the four children by id in order and casts the root between the count label
 * and total label lookups. The first absent id stops it with a NullPointerException naming that
 * id. Both inflate overloads hand their inflated view to bind.
 */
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

public final class BasketGroupCheckoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonBranded basketButton;

  @NonNull
  public final TextView basketCountLabel;

  /**
   * Same object as rootView, taken by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout basketGroup;

  @NonNull
  public final TextView basketTotalLabel;

  @NonNull
  public final LinearLayout basketView;

  private BasketGroupCheckoutBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonBranded basketButton, @NonNull TextView basketCountLabel,
      @NonNull LinearLayout basketGroup, @NonNull TextView basketTotalLabel,
      @NonNull LinearLayout basketView) {
    this.rootView = rootView;
    this.basketButton = basketButton;
    this.basketCountLabel = basketCountLabel;
    this.basketGroup = basketGroup;
    this.basketTotalLabel = basketTotalLabel;
    this.basketView = basketView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasketGroupCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasketGroupCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching resolves the root's layout params. Attaching
    // through addView needs parent to be non-null.
    View root = inflater.inflate(R.layout.basket_group_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasketGroupCheckoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.basketButton;
      ButtonBranded basketButton = ViewBindings.findChildViewById(rootView, id);
      if (basketButton == null) {
        break missingId;
      }

      id = R.id.basketCountLabel;
      TextView basketCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (basketCountLabel == null) {
        break missingId;
      }

      // If the first two children are found, a root that is not a LinearLayout fails here with
      // ClassCastException, before basketTotalLabel and basketView are checked.
      LinearLayout basketGroup = (LinearLayout) rootView;

      id = R.id.basketTotalLabel;
      TextView basketTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (basketTotalLabel == null) {
        break missingId;
      }

      id = R.id.basketView;
      LinearLayout basketView = ViewBindings.findChildViewById(rootView, id);
      if (basketView == null) {
        break missingId;
      }

      return new BasketGroupCheckoutBinding((LinearLayout) rootView, basketButton, basketCountLabel,
          basketGroup, basketTotalLabel, basketView);
    }
    // For example, if basketView is absent, id stays R.id.basketView after the break and the
    // message ends in ":id/basketView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
