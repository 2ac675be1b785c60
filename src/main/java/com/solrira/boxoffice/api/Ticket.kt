/*
 * Models a sellable ticket and decides from its sale window, stock counts and hide flags whether
 * it is shown; isVisible combines the two checks with the flags and the app-wide kiosk mode, so
 * the answer can change with the clock alone.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.App
import java.util.Date
import java.util.Objects

class Ticket(
    val id: Long,
    val eventTimeslotId: Long?,
    val type: String,
    val name: String,
    val totalPrice: Long?,
    val currencySymbol: String?,
    val currencyId: Long?,
    val minOrderQuantity: Int?,
    val maxOrderQuantity: Int?,
    val multiplesOf: Int?,
    val hideFromBoxOffice: Boolean?,
    val hideFromKiosk: Boolean?,
    val hideWhenOffSale: Boolean,
    val hideWhenOutOfStock: Boolean,
    val onSaleFrom: Date?,
    val onSaleUntil: Date?,
    val currentStock: Long?,
    val totalStock: Long?,
    val sold: Long?,
    val reserved: Long?,
    val allPrices: List<PriceInfo>,
    val eventPriceBandId: Long?,
    val seatingPlanAreas: List<Long>?,
    val bundledWith: List<Long>?
) {
    /**
     * Equality uses only id, so tickets with different prices or stock match in sets and maps.
     */
    override fun equals(other: Any?): Boolean = other is Ticket && id == other.id
    override fun hashCode(): Int = Objects.hash(id)

    /**
     * A null bound sets no limit, and the exact start or end instant still counts as on sale.
     */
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
     * Remaining stock is totalStock minus sold minus reserved, e.g. 10-7-3=0 gives true; any null
     * count gives false.
     */
    fun isOutOfStock(): Boolean {
        totalStock?.let {
            if (sold != null && reserved != null && totalStock - sold - reserved < 1L) {
                return true
            }
        }
        return false
    }

    fun isVisible(): Boolean {
        if (isOutOfStock() && hideWhenOutOfStock) {
            return false
        }
        if (isOffSale() && hideWhenOffSale) {
            return false
        }
        if (hideFromBoxOffice == true) {
            return false
        }
        // The kiosk mode is read from the global manager on every call.
        if (hideFromKiosk == true && App.instance.mainManager.kioskMode) {
            return false
        }

        return true
    }

    fun isSeasonTicket(): Boolean {
        return type == "season_ticket"
    }

    fun isProduct(): Boolean {
        return type == "product"
    }

    /**
     * A price with a null currency matches every currency.
     */
    fun isCurrencySupported(currencyId: Long): Boolean {
        return allPrices.find { it.currencyId == currencyId || it.currencyId == null } != null
    }
}
