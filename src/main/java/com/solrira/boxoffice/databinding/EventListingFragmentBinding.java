/*
 * Binds the views of the event listing layout to typed final fields. The inflate overloads inflate
 * event_listing_fragment without attaching it, add it to the parent only when asked, and hand the
 * root to bind. bind first resolves the included basket layout through
 * BasketGroupCheckoutBinding.bind. It then looks up each remaining id below the root and builds
 * the binding only when all of them are present. A missing view ends bind with a
 * NullPointerException that names its id; a view of the wrong class fails with ClassCastException
 * instead.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syvidex.shop.common.branding.ButtonBranded;
import com.solrira.boxoffice.R;
import com.solrira.boxoffice.common.EmptySubmitSearchView;
import com.solrira.boxoffice.common.StageIndicatorView;

/**
 * Views of event_listing_fragment: the event list with its search field, filter bar, venue filter
 * panel and status texts. basket is the binding of the included basket_group_checkout, not a view.
 */
public final class EventListingFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind accepts only a LinearLayout root, because it casts the view it is
   * given.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the views of the included basket_group_checkout. Reach them through this binding, since
   * none of them is a field here.
   */
  @NonNull
  public final BasketGroupCheckoutBinding basket;

  @NonNull
  public final Button clearFiltersButton;

  @NonNull
  public final Button dateButton;

  @NonNull
  public final TextView emptyData;

  @NonNull
  public final TextView failureBackend;

  @NonNull
  public final Button filterButton;

  @NonNull
  public final LinearLayout filtersView;

  @NonNull
  public final TextView noConnection;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Declared as EmptySubmitSearchView, so the view under searchView must be that class or a
   * subclass. A stock SearchView fails the cast in bind.
   */
  @NonNull
  public final EmptySubmitSearchView searchView;

  @NonNull
  public final StageIndicatorView stageIndicatorView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final Button venueButton;

  @NonNull
  public final ImageView venueClose;

  /**
   * Unlike clearFiltersButton, dateButton, filterButton and venueButton, which are plain Buttons,
   * this one must be a ButtonBranded in the layout.
   */
  @NonNull
  public final ButtonBranded venueFilterButton;

  @NonNull
  public final LinearLayout venueFilterView;

  @NonNull
  public final LinearLayout venueFiltersContainer;

  /**
   * Private, so the only way to get an instance is bind, after every lookup has succeeded.
   */
  private EventListingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull BasketGroupCheckoutBinding basket, @NonNull Button clearFiltersButton,
      @NonNull Button dateButton, @NonNull TextView emptyData, @NonNull TextView failureBackend,
      @NonNull Button filterButton, @NonNull LinearLayout filtersView,
      @NonNull TextView noConnection, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull EmptySubmitSearchView searchView,
      @NonNull StageIndicatorView stageIndicatorView, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull Button venueButton, @NonNull ImageView venueClose,
      @NonNull ButtonBranded venueFilterButton, @NonNull LinearLayout venueFilterView,
      @NonNull LinearLayout venueFiltersContainer) {
    this.rootView = rootView;
    this.basket = basket;
    this.clearFiltersButton = clearFiltersButton;
    this.dateButton = dateButton;
    this.emptyData = emptyData;
    this.failureBackend = failureBackend;
    this.filterButton = filterButton;
    this.filtersView = filtersView;
    this.noConnection = noConnection;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
    this.stageIndicatorView = stageIndicatorView;
    this.swipeContainer = swipeContainer;
    this.venueButton = venueButton;
    this.venueClose = venueClose;
    this.venueFilterButton = venueFilterButton;
    this.venueFilterView = venueFilterView;
    this.venueFiltersContainer = venueFiltersContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attach, so the root gets no layout params from a parent.
   */
  @NonNull
  public static EventListingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed even when attachToParent is false, so the root's layout params are
   * created for that parent's type.
   */
  @NonNull
  public static EventListingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The binding wraps the inflated root, never the parent. A true attachToParent with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.event_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere, as long as it is a LinearLayout holding every id
   * below.
   */
  @NonNull
  public static EventListingFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id before the null check, so after a break id names the view that was
    // not found.
    missingId: {
      // The include carries the id basket, which replaces the basketGroup id of its root.
      id = R.id.basket;
      // basket is looked up first. A missing include, or a view missing inside it, is reported
      // even when later views such as venueFiltersContainer are also absent.
      View basket = ViewBindings.findChildViewById(rootView, id);
      if (basket == null) {
        break missingId;
      }
      // Any exception from BasketGroupCheckoutBinding.bind propagates from here unchanged,
      // before the remaining views of this layout are looked up.
      BasketGroupCheckoutBinding basketBinding = BasketGroupCheckoutBinding.bind(basket);

      id = R.id.clearFiltersButton;
      // The remaining lookups follow alphabetical order of the id names. With dateButton and
      // swipeContainer both absent, the message names dateButton.
      Button clearFiltersButton = ViewBindings.findChildViewById(rootView, id);
      if (clearFiltersButton == null) {
        break missingId;
      }

      id = R.id.dateButton;
      Button dateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateButton == null) {
        break missingId;
      }

      id = R.id.emptyData;
      TextView emptyData = ViewBindings.findChildViewById(rootView, id);
      if (emptyData == null) {
        break missingId;
      }

      id = R.id.failureBackend;
      TextView failureBackend = ViewBindings.findChildViewById(rootView, id);
      if (failureBackend == null) {
        break missingId;
      }

      id = R.id.filterButton;
      Button filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.filtersView;
      LinearLayout filtersView = ViewBindings.findChildViewById(rootView, id);
      if (filtersView == null) {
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
      EmptySubmitSearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.stageIndicatorView;
      // The assignment casts to StageIndicatorView, so a view of another class under this id
      // throws ClassCastException rather than the missing-view exception.
      StageIndicatorView stageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (stageIndicatorView == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.venueButton;
      Button venueButton = ViewBindings.findChildViewById(rootView, id);
      if (venueButton == null) {
        break missingId;
      }

      id = R.id.venueClose;
      ImageView venueClose = ViewBindings.findChildViewById(rootView, id);
      if (venueClose == null) {
        break missingId;
      }

      id = R.id.venueFilterButton;
      ButtonBranded venueFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (venueFilterButton == null) {
        break missingId;
      }

      id = R.id.venueFilterView;
      LinearLayout venueFilterView = ViewBindings.findChildViewById(rootView, id);
      if (venueFilterView == null) {
        break missingId;
      }

      id = R.id.venueFiltersContainer;
      LinearLayout venueFiltersContainer = ViewBindings.findChildViewById(rootView, id);
      if (venueFiltersContainer == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that holds every id but is not a LinearLayout
      // fails here with ClassCastException.
      return new EventListingFragmentBinding((LinearLayout) rootView, basketBinding,
          clearFiltersButton, dateButton, emptyData, failureBackend, filterButton, filtersView,
          noConnection, progressBar, recyclerView, searchView, stageIndicatorView, swipeContainer,
          venueButton, venueClose, venueFilterButton, venueFilterView, venueFiltersContainer);
    }
    // getResourceName turns the id of the failed lookup into its resource name. For an absent
    // venueClose, the message ends in id/venueClose.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
