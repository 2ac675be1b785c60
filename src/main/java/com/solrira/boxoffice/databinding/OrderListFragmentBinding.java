/*
 * Binds the views of the order list layout to typed final fields. The inflate overloads inflate
 * order_list_fragment detached, attach it by hand when asked and pass the root to bind. bind looks
 * up the seven child views in alphabetical order of their ids. The binding is built only when
 * every lookup succeeds; otherwise bind throws with the first missing id.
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
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

/**
 * Views of order_list_fragment: the search field, the pull-to-refresh order list and the loading,
 * empty and failure texts laid over it.
 */
public final class OrderListFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind requires the layout root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyData;

  @NonNull
  public final TextView failureBackend;

  @NonNull
  public final TextView noConnection;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The AndroidX appcompat SearchView. A framework android.widget.SearchView under the searchView
   * id fails the cast in bind with ClassCastException.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private OrderListFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyData,
      @NonNull TextView failureBackend, @NonNull TextView noConnection,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull SearchView searchView, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.emptyData = emptyData;
    this.failureBackend = failureBackend;
    this.noConnection = noConnection;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root gets no layout params from a parent; the three-argument overload
   * can supply one.
   */
  @NonNull
  public static OrderListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching happens only through the addView below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.order_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can bind a root inflated elsewhere, as long as it is a LinearLayout holding all seven ids.
   */
  @NonNull
  public static OrderListFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.emptyData;
      // Order matters for the error only. With both progressBar and emptyData missing, the lookup
      // stops here and the message names emptyData.
      TextView emptyData = ViewBindings.findChildViewById(rootView, id);
      if (emptyData == null) {
        break missingId;
      }

      id = R.id.failureBackend;
      TextView failureBackend = ViewBindings.findChildViewById(rootView, id);
      if (failureBackend == null) {
        break missingId;
      }

      id = R.id.noConnection;
      TextView noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The cast follows all seven lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only after every id was found.
      return new OrderListFragmentBinding((LinearLayout) rootView, emptyData, failureBackend,
          noConnection, progressBar, recyclerView, searchView, swipeContainer);
    }
    // getResourceName gives the package:type/name form of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // For an absent recyclerView, the message is the fixed prefix followed by the package and
    // id/recyclerView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
