/*
 * Shows a searchable, filterable list of events, with a basket summary bar and panels for
 * filtering by venue and date. The fragment keeps no filter state of its own. Clicks and search
 * text go to EventListingViewModel. LiveData observers registered in onActivityCreated then push
 * the visible events, panel open states and date-picker requests back into the views. The view
 * binding exists only between onCreateView and onDestroyView, and every view is wired after
 * inflation. The basket bar reads shared App data and is refreshed on each resume, and picking an
 * event stores it in shared data before ticket selection opens.
 */
package com.solrira.boxoffice.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.TicketSelectionActivity
import com.solrira.boxoffice.api.Event
import com.solrira.boxoffice.api.RemoteResourceStatus
import com.solrira.boxoffice.common.DateFilterDialog
import com.solrira.boxoffice.common.HtmlHelper
import com.solrira.boxoffice.databinding.EventListingFragmentBinding
import com.solrira.boxoffice.order.BasketActivity

class EventListingFragment : Fragment() {

    private lateinit var viewModel: EventListingViewModel
    private var _binding: EventListingFragmentBinding? = null
    /**
     * Built once per fragment instance, so it outlives view recreation and is only reattached to
     * the new RecyclerView in onActivityCreated.
     */
    protected val adapter: EventListingAdapter = EventListingAdapter(this)
    /**
     * Replaced wholesale on each visibleEvents emission and stays empty until the first one.
     */
    var events: List<Event> = ArrayList()

    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EventListingFragmentBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, because the fragment can outlive its views.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the bar reflects basket changes made in other activities such
        // as BasketActivity.
        updateBasketGroupCheckout()
        binding.stageIndicatorView.updateView()
    }

    private fun updateBasketGroupCheckout() {
        // With no basket the bar is hidden, but the labels below are still filled in.
        binding.basket.basketGroup.visibility = if (App.instance.sharedData.basket == null) View.GONE else View.VISIBLE
        // Without a basket, the total falls back to 0 and a null currency id is passed to
        // formatPrice.
        binding.basket.basketTotalLabel.text =
                HtmlHelper.format("<b>${App.instance.sharedData.formatPrice(App.instance.sharedData.basket?.total
                        ?: 0, App.instance.sharedData.basket?.currencyId)}</b>")
        binding.basket.basketCountLabel.text = "${App.instance.sharedData.basketCount}"

        binding.basket.basketButton.setOnClickListener {
            openBasketView()
        }
        binding.basket.basketView.setOnClickListener {
            openBasketView()
        }
    }

    private fun openBasketView() {
        startActivity(Intent(activity, BasketActivity::class.java))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // instantiate
        viewModel = ViewModelProviders.of(this).get(EventListingViewModel::class.java)

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter

        // searchview
        binding.searchView.setIconifiedByDefault(false)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.onSearchQuery(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })

        binding.filterButton.setOnClickListener {
            viewModel.toggleFilter()
        }
        binding.venueButton.setOnClickListener {
            viewModel.openVenueFilter()
        }
        binding.dateButton.setOnClickListener {
            viewModel.onShowDatePicker()
        }
        binding.clearFiltersButton.setOnClickListener {
            viewModel.clearAllFilters()
        }
        binding.venueFilterButton.setOnClickListener {
            viewModel.closeVenueFilter()
        }
        binding.venueClose.setOnClickListener {
            viewModel.closeVenueFilter()
        }
        binding.swipeContainer.setOnRefreshListener {
            // The pull spinner is dismissed at once; loading progress is shown instead through
            // progressBar in the visibleEvents observer.
            binding.swipeContainer.isRefreshing = false
            viewModel.updateEvents()
        }

        // Status views are recomputed only when visibleEvents emits, reading eventsStatus's
        // current value rather than observing it. For example, LOADED with an empty list shows
        // emptyData and hides the other three.
        viewModel.visibleEvents.observe(viewLifecycleOwner, { evs ->
            this.events = evs
            try {
                binding.progressBar.visibility = if (viewModel.eventsStatus.value == RemoteResourceStatus.LOADING) View.VISIBLE else View.GONE
                binding.emptyData.visibility = if (viewModel.eventsStatus.value == RemoteResourceStatus.LOADED && evs.isEmpty()) View.VISIBLE else View.GONE
                binding.noConnection.visibility = if (viewModel.eventsStatus.value == RemoteResourceStatus.FAILURE_NO_CONNECTION) View.VISIBLE else View.GONE
                binding.failureBackend.visibility = if (viewModel.eventsStatus.value == RemoteResourceStatus.FAILURE_BACKEND) View.VISIBLE else View.GONE
            } catch (ex: Exception) {
            }
            // Reached even if a visibility update above throws, since the catch swallows it.
            adapter.notifyDataSetChanged()
            activity?.invalidateOptionsMenu()
        })

        viewModel.filterOpen.observe(viewLifecycleOwner, { open ->
            binding.filtersView.visibility = if (open) View.VISIBLE else View.GONE
        })
        // The venue rows are rebuilt both when the panel opens or closes and when the selection
        // changes below.
        viewModel.venueFilterOpen.observe(viewLifecycleOwner, { open ->
            binding.venueFilterView.visibility = if (open) View.VISIBLE else View.GONE
            updateVenueFilterView()
        })
        viewModel.selectedVenueIds.observe(viewLifecycleOwner, {
            updateVenueFilterView()
        })
        viewModel.showDatePicker.observe(viewLifecycleOwner, { event ->
            event.getContentIfNotHandled()?.let {
                showDatePicker()
            }
        })
        viewModel.updateEvents()
    }

    private fun showDatePicker() {
        val dialog = DateFilterDialog(requireActivity())
        dialog.onDateSelected = { selectedDate ->
            viewModel.selectDate(selectedDate)
        }
        // Cancelling clears the date filter by selecting null.
        dialog.onCancel = {
            viewModel.selectDate(null)
        }
        dialog.show()
    }

    /**
     * Builds one row per distinct venue across all events. Each row counts the events that pass
     * the date and search filters, ignoring the venue filter. The button total adds the counts of
     * selected venues, or of every venue when none is selected. For example, venues A with 3 and B
     * with 2, with only A selected, give "(3)"; with none selected they give "(5)".
     */
    private fun updateVenueFilterView() {
        binding.venueFiltersContainer.removeAllViewsInLayout()
        val evs = viewModel.filterEvents(date = true, venue = false, search = true)
        var count = 0
        // allEvents and selectedVenueIds are force-unwrapped, so both must already hold values.
        // Events without a venue form a single null row, sorted by a null name.
        viewModel.allEvents.value!!.map { event -> event.venue }.distinct().sortedBy { venue -> venue?.name }
                .forEach { venue ->
                    val venueCount = evs.filter { event -> event.venue?.id == venue?.id }.size
                    count += if (viewModel.selectedVenueIds.value!!.contains(venue?.id) || viewModel.selectedVenueIds.value!!.isEmpty())
                        venueCount else 0;
                    val filterItemView = LayoutInflater.from(activity).inflate(R.layout.filter_item, null)
                    filterItemView.findViewById<TextView>(R.id.firstLabel).text = venue?.name
                    filterItemView.findViewById<TextView>(R.id.secondLabel).text = venueCount.toString()
                    filterItemView.findViewById<ImageView>(R.id.checkbox).setImageDrawable(
                            AppCompatResources.getDrawable(App.context, if (viewModel.selectedVenueIds.value!!.contains(venue?.id)) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked))
                    filterItemView.setOnClickListener {
                        // A venue with a null id toggles the empty-string id.
                        viewModel.venueFilterToggle(venue?.id ?: "")
                    }
                    binding.venueFiltersContainer.addView(filterItemView)
                }
        binding.venueFilterButton.text = getString(R.string.see_results) + " ($count)"
    }

    /**
     * A null event is ignored. Otherwise it becomes the current event in shared data before
     * TicketSelectionActivity starts.
     */
    fun openEvent(event: Event?) {
        if (event != null) {
            App.instance.sharedData.changeEvent(event)
            startActivity(Intent(activity, TicketSelectionActivity::class.java))
        }
    }

    companion object {
        fun newInstance(): EventListingFragment {
            return EventListingFragment()
        }
    }

}
