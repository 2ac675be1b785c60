/*
 * Compares timeslots by startAt, so sorting with it puts the earliest start first.
 */
package com.solrira.boxoffice.api

import java.util.Comparator

class MergeEventTicketsComparator: Comparator<Timeslot> {
    override fun compare(first: Timeslot, second: Timeslot): Int {
        // ASC SORT
        return compareValues(first.startAt, second.startAt)
    }
}
