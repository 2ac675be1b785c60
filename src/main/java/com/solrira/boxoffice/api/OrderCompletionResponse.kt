/*
 * Summarises a completed order with its items, totals, tax, currency and date. The
 * customer-details flag is private, so callers read the name through actualCustomerName.
 */
package com.solrira.boxoffice.api

import java.util.ArrayList
import java.util.Date

class OrderCompletionResponse(

    val id: Long,

    val reference: String,

    var items: ArrayList<OrderCompletionItem>,

    val customerName: String?,

    val customerEmail: String?,

    val total: Long,

    val totalExTax: Long,

    val tax: Long,

    val currencyId: Long,

    val date: Date,

    private val unknownCustomerDetails: Boolean?

) {
    /**
     * Returns null only when the flag is exactly true. A false or null flag passes customerName
     * through unchanged.
     */
    val actualCustomerName: String?
        get() {
            return if (unknownCustomerDetails == true) {
                null
            } else {
                customerName
            }
        }

}
