/*
 * Holds the state of the event list screen and derives the list that is shown from it.
 * updateEvents asks the external API for events, and allEvents and eventsStatus are set in its
 * callback. The same call also fetches config and currencies and saves them onto the signed-in
 * user. visibleEvents is a MediatorLiveData that re-runs the search, venue and date filters
 * whenever any of its source values changes. The UI changes those values through the small setter
 * methods.
 */
package com.solrira.boxoffice.ui.main

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solrira.boxoffice.App
import com.solrira.boxoffice.api.Event
import com.solrira.boxoffice.api.RemoteResourceStatus
import com.solrira.boxoffice.common.ModelEvent
import com.solrira.boxoffice.helpers.TimeHelper

import java.util.Date

class EventListingViewModel : ViewModel() {
    val allEvents = MutableLiveData<List<Event>>(mutableListOf())
    val eventsStatus = MutableLiveData(RemoteResourceStatus.LOADING)
    val visibleEvents = MediatorLiveData<List<Event>>()
    val query = MutableLiveData("")
    val filterOpen = MutableLiveData(false)
    val venueFilterOpen = MutableLiveData(false)
    val selectedVenueIds = MutableLiveData<MutableSet<String>>(mutableSetOf())
    val selectedDate = MutableLiveData<Date?>(null)
    val showDatePicker = MutableLiveData<ModelEvent<Unit>>()

    init {
        // Every source triggers a full recompute from allEvents. No source carries its own delta.
        visibleEvents.addSource(allEvents) { updateVisibleEvents() }
        visibleEvents.addSource(eventsStatus) { updateVisibleEvents() }
        visibleEvents.addSource(query) { updateVisibleEvents() }
        visibleEvents.addSource(selectedDate) { updateVisibleEvents() }
        visibleEvents.addSource(selectedVenueIds) { updateVisibleEvents() }
    }

    private fun updateVisibleEvents() {
        visibleEvents.value = filterEvents(true, true, true)
    }

    /**
     * The three requests are separate. The config and currency callbacks each read the current
     * user again and save it, so neither depends on the event callback.
     */
    fun updateEvents() {
        eventsStatus.value = RemoteResourceStatus.LOADING

        App.instance.externalApiManager.getEvents { response ->
            if (response.isSuccessful && response.body()?.events != null) {
                // Off-sale events are dropped and the rest are sorted by start. Kotlin's sortedBy
                // puts events with a null start first.
                allEvents.value = (response.body()?.events ?: listOf()).filterNot { it.offSale }.sortedBy { it.start }
                eventsStatus.value = RemoteResourceStatus.LOADED
            } else if (response.code() == 418) {
                eventsStatus.value = RemoteResourceStatus.FAILURE_NO_CONNECTION
            } else {
                eventsStatus.value = RemoteResourceStatus.FAILURE_BACKEND
            }
        }

        App.instance.externalApiManager.getConfig { configResponse ->
            configResponse?.let {
                val modifiedUser = App.instance.mainManager.userManager.currentlySignedInUser()
                modifiedUser.companyName = configResponse.companyName
                modifiedUser.name = configResponse.name
                modifiedUser.companyId = configResponse.companyId
                App.instance.mainManager.userManager.saveUser(modifiedUser)
            }
        }

        App.instance.externalApiManager.getCurrencies { currencyResponse ->
            currencyResponse?.let {
                val modifiedUser = App.instance.mainManager.userManager.currentlySignedInUser()
                modifiedUser.currencies = currencyResponse.data
                App.instance.mainManager.userManager.saveUser(modifiedUser)
            }
        }
    }

    fun onSearchQuery(value: String) {
        query.value = value
    }

    fun toggleFilter() {
        // The !! relies on filterOpen starting as false and never being set to null.
        filterOpen.value = !filterOpen.value!!
    }

    fun openVenueFilter() {
        venueFilterOpen.value = true
    }

    fun closeVenueFilter() {
        venueFilterOpen.value = false
    }

    fun onShowDatePicker() {
        showDatePicker.value = ModelEvent(Unit)
    }

    /**
     * The set is changed in place. LiveData does not notice that, so the value is assigned again
     * to notify observers and the mediator.
     */
    fun venueFilterToggle(id: String) {
        if (selectedVenueIds.value!!.contains(id)) {
            selectedVenueIds.value!!.remove(id)
        } else {
            selectedVenueIds.value!!.add(id)
        }
        selectedVenueIds.value = selectedVenueIds.value
    }

    fun selectDate(date: Date?) {
        selectedDate.value = date
    }

    /**
     * Each flag turns one filter on or off, and an event must pass every enabled filter. For
     * example, with selected venues {"a"}, an event at venue "b" or with no venue is skipped. An
     * empty venue set lets every venue through.
     */
    fun filterEvents(search: Boolean, venue: Boolean, date: Boolean): List<Event> {
        val filtered = mutableListOf<Event>()

        for (event in allEvents.value!!) {
            if (search) {
                if (!event.matchesQuery(query.value!!)) {
                    continue
                }
            }
            if (venue) {
                if (selectedVenueIds.value!!.isNotEmpty() && !selectedVenueIds.value!!.contains(event.venue?.id)) {
                    continue
                }
            }
            if (date) {
                if (!eventInProgress(event, selectedDate.value)) {
                    continue
                }
            }
            filtered.add(event)
        }

        return filtered
    }

    /**
     * The event counts as in progress if its span overlaps the whole selected day. An event from
     * 22:00 Monday to 02:00 Tuesday matches both Monday and Tuesday. When a date is selected,
     * events missing a start or an end never match.
     */
    private fun eventInProgress(event: Event, date: Date?): Boolean {
        if (date == null) {
            return true
        }
        val startDate = TimeHelper.startOfDay(date)
        val endDate = TimeHelper.endOfDay(date)

        return event.end != null && !event.end!!.before(startDate) &&
                event.start != null && !event.start!!.after(endDate)
    }

    /**
     * Only the venue and date filters are reset. The search query keeps its value.
     */
    fun clearAllFilters() {
        selectedVenueIds.value = mutableSetOf()
        selectedDate.value = null
    }
}
