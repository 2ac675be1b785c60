/*
 * Binds the simple_spinner_row_dropdown layout, a LinearLayout root with one TextView named
 * mainLabel. It has the same shape as SimpleSpinnerRowBinding but works over its own layout
 * resource. Both inflate overloads end in bind. bind returns a binding only when mainLabel is
 * found below the root, and otherwise throws a NullPointerException naming the id.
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

import com.solrira.boxoffice.R;

public final class SimpleSpinnerRowDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mainLabel;

  private SimpleSpinnerRowDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mainLabel) {
    this.rootView = rootView;
    this.mainLabel = mainLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleSpinnerRowDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleSpinnerRowDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root layout params built from
    // parent without adding it to parent; attachment happens below, and only when asked for.
    View root = inflater.inflate(R.layout.simple_spinner_row_dropdown, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleSpinnerRowDropdownBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.mainLabel;
      TextView mainLabel = ViewBindings.findChildViewById(rootView, id);
      if (mainLabel == null) {
        break missingId;
      }

      return new SimpleSpinnerRowDropdownBinding((LinearLayout) rootView, mainLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
