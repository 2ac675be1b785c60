/*
 * Holds the state of the ticket selection screen as LiveData that observers watch, and gets its
 * event once, at construction, from the app's shared data. updateTickets fills areas, timeslots
 * and tickets through callbacks from the external API manager, and does nothing while the event is
 * null. The increment and decrement methods pass the quantity change to the shared data, then
 * re-assign selectedTickets so observers run again. timeslotClicked toggles ids in
 * selectedTimeslotIds, which starts out holding allEventTimeslotId.
 */
package com.solrira.boxoffice.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solrira.boxoffice.App
import com.solrira.boxoffice.api.Event
import com.solrira.boxoffice.api.SeatingPlanArea
import com.solrira.boxoffice.api.SeatingPlanAreaAttributes
import com.solrira.boxoffice.api.Ticket
import com.solrira.boxoffice.api.Timeslot

class TicketSelectionViewModel : ViewModel() {
    /**
     * Sentinel id of -1 that is the initial timeslot selection; timeslotClicked toggles it like
     * any other id.
     */
    val allEventTimeslotId : Long = -1

    var event : Event?
    var tickets : MutableLiveData<List<Ticket>?> = MutableLiveData(null)
    var timeslots : MutableLiveData<List<Timeslot>?> = MutableLiveData(null)
    var areas : MutableLiveData<List<SeatingPlanArea>?> = MutableLiveData(null)
    var selectedTimeslotIds : MutableLiveData<List<Long>> = MutableLiveData(listOf(allEventTimeslotId))
    var selectedTickets : MutableLiveData<Map<Long, Int>> = MutableLiveData(HashMap())
    var selectedAreaId : MutableLiveData<Long?> = MutableLiveData(null)

    init {
        event = App.instance.sharedData.event
    }

    fun updateTickets() {
        if (event == null) {
            return
        }

        App.instance.externalApiManager.getSeatingPlanAreas(event!!.id, true) { response ->
            response?.data?.let { areaList ->
                if (areaList.isNotEmpty()) {
                    // Added at index 0 only when the API returned at least one area, with a null
                    // id; an empty list stays empty. The list must be mutable for add to work.
                    areaList.add(0, SeatingPlanArea("seating_plan_areas", null, SeatingPlanAreaAttributes("All areas")))
                }

                this.areas.value = areaList
            }
        }

        App.instance.externalApiManager.getEventTickets(event!!.id) { response ->
            response?.let { r ->
                timeslots.value = r.timeslots
                // Only visible tickets are shown, but every item is stored in shared data on the
                // next line.
                tickets.value = r.items.filter { x -> x.isVisible() }
                App.instance.sharedData.storeTicketDetails(r.items)
            }
        }
    }

    fun incrementTicket(ticket: Ticket) {
        // A delta of +1, limited by the ticket's multiple and its minimum and maximum order
        // quantities, for the selected area, which may be null.
        App.instance.sharedData.changeTicketQuantity(ticket.id,
            ticket.multiplesOf,
            ticket.minOrderQuantity,
            ticket.maxOrderQuantity,
            1,
            selectedAreaId.value) {
            // Re-set the same value so observers are notified
            selectedTickets.value = selectedTickets.value
        }
    }

    fun decrementTicket(ticket: Ticket) {
        // Same as incrementTicket but with a delta of -1.
        App.instance.sharedData.changeTicketQuantity(ticket.id,
            ticket.multiplesOf,
            ticket.minOrderQuantity,
            ticket.maxOrderQuantity,
            -1,
            selectedAreaId.value) {
            // Re-set the same value so observers are notified
            selectedTickets.value = selectedTickets.value
        }
    }

    fun timeslotClicked(timeslotId: Long) {
        // The "== true" makes a null list count as not containing the id.
        if (selectedTimeslotIds.value?.contains(timeslotId) == true) {
            // Deselect
            val ids = selectedTimeslotIds.value!!.filter {
                // Drops every entry equal to the id, so duplicates go too.
                !it.equals(timeslotId)
            }

            selectedTimeslotIds.value = ids
        }
        else {
            // Select
            selectedTimeslotIds.value = selectedTimeslotIds.value!! + timeslotId
        }
    }

    fun areaClicked(areaId: Long?) {
        selectedAreaId.value = areaId
    }
}
