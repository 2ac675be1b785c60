/*
 * Binds the purchase_summary_fragment layout, which has a ConstraintLayout root and one TextView
 * named message. The root is exposed both by getRoot and as the purchaseSummary field. Both
 * inflate overloads end in bind, which requires message below the root and throws a
 * NullPointerException naming its id when it is absent.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

public final class PurchaseSummaryFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * The same object as rootView; bind sets both from the one root view.
   */
  @NonNull
  public final ConstraintLayout purchaseSummary;

  private PurchaseSummaryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView message, @NonNull ConstraintLayout purchaseSummary) {
    this.rootView = rootView;
    this.message = message;
    this.purchaseSummary = purchaseSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root has no parent layout params. Use the three-argument form to have a
    // parent's params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned root is the inflated layout, not parent, because attachToRoot is false;
    // attaching, if asked for, happens next.
    View root = inflater.inflate(R.layout.purchase_summary_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseSummaryFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root layout carries this id, and findChildViewById only searches below the root, so
      // this field is taken by a cast rather than a lookup and can never be reported missing.
      ConstraintLayout purchaseSummary = (ConstraintLayout) rootView;

      return new PurchaseSummaryFragmentBinding((ConstraintLayout) rootView, message,
          purchaseSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
