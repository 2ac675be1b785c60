/*
 * Binds the activity_custom_value_selector layout, which exposes no child views, so the class only
 * holds and returns its CoordinatorLayout root. Both inflate overloads inflate the layout and hand
 * the result to bind. bind rejects a null view and otherwise casts it to CoordinatorLayout.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.solrira.boxoffice.R;

public final class ActivityCustomValueSelectorBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  private ActivityCustomValueSelectorBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomValueSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomValueSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the root take layout params from it. Attaching
    // happens through addView below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_custom_value_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomValueSelectorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a CoordinatorLayout fails this cast with ClassCastException.
    return new ActivityCustomValueSelectorBinding((CoordinatorLayout) rootView);
  }
}
