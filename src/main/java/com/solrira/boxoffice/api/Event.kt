/*
 * Holds one event's details in mutable fields and filters events by free-text search over the
 * event name and the venue's name, address, city and postcode. The time description is built by
 * TimeHelper from start and end.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.helpers.TimeHelper
import java.util.Date
import java.util.Locale

class Event(
    var id: String,
    var name: String,
    var venue: Venue?,
    var start: Date?,
    var end: Date?,
    var offSale: Boolean,
    var capacityReached: Boolean?,
    var thumbnail: String?,
    var defaultCurrencyId: Long?
) {
    fun getThumbnailUrl() = thumbnail

    fun timeDescription(): String {
        return TimeHelper.eventTimeDescription(start, end)
    }

    /**
     * A null or empty query matches every event. Otherwise any case-insensitive substring hit in
     * the five fields returns true, so "lon" matches city "London".
     */
    fun matchesQuery(query: String?): Boolean {
        if (query == null || query.isEmpty()) {
            return true
        }
        val queryLowerCase = query.lowercase(Locale.getDefault())
        if ((containsLowercase(name, queryLowerCase)) ||
            (containsLowercase(venue?.name ?: "", queryLowerCase)) ||
            (containsLowercase(venue?.address ?: "", queryLowerCase)) ||
            (containsLowercase(venue?.city ?: "", queryLowerCase)) ||
            (containsLowercase(venue?.postcode ?: "", queryLowerCase))
        ) {
            return true
        }
        return false
    }

    private fun containsLowercase(value: String?, query: String): Boolean {
        // A null value never matches. Both sides are lowercased with the default locale so that
        // case does not affect the comparison.
        return value?.lowercase(Locale.getDefault())?.contains(query) ?: false
    }

    companion object
}
