/*
 * Models an event timeslot with its own sale window and stock, and decides whether the slot is
 * shown.
 */
package com.solrira.boxoffice.api

import java.util.Date
import java.util.Objects

class Timeslot(
    val id: Long,
    val name: String?,
    val startAt: Date?,
    val endAt: Date?,
    val tickets: List<Long>?,
    val currentStock: Long?,
    val totalStock: Long?,
    val onSaleFrom: Date?,
    val onSaleUntil: Date?,
    val hideWhenOffSale: Boolean?,
    val hideWhenOutOfStock: Boolean?
) {
    override fun equals(other: Any?): Boolean = other is Timeslot && id == other.id
    override fun hashCode(): Int = Objects.hash(id)

    fun isOffSale(): Boolean {
        val now = Date()
        onSaleFrom?.let {
            if (now.before(it)) {
                return true
            }
        }
        onSaleUntil?.let {
            if (now.after(it)) {
                return true
            }
        }

        return false
    }

    /**
     * Only currentStock is checked: null gives false, and zero or below gives true.
     */
    fun isOutOfStock(): Boolean {
        currentStock?.let {
            if (currentStock <= 0) {
                return true
            }
        }
        return false
    }

    /**
     * Unlike Ticket, a null hide flag counts as true, so an off-sale or sold-out slot is hidden
     * unless its flag is explicitly false.
     */
    fun isVisible(): Boolean {
        if (isOutOfStock() && hideWhenOutOfStock != false) {
            return false
        }
        if (isOffSale() && hideWhenOffSale != false) {
            return false
        }

        return true
    }
}
