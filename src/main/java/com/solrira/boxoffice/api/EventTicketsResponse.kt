/*
 * Holds one page of sale items (JSON key saleItems), timeslots and paging links.
 */
package com.solrira.boxoffice.api

import com.google.gson.annotations.SerializedName

class EventTicketsResponse(
    @SerializedName("saleItems") var items: MutableList<Ticket>,
    var timeslots: List<Timeslot>?,
    var links: PageLinks?
)
