/*
 * Holds the full details of one order: reference, customer, refund state, totals, tax, currency,
 * date, payment methods and optional items.
 */
package com.solrira.boxoffice.api

import java.util.Date

class OrderDetails(

    val id: Long,

    val reference: String,

    val customerName: String,

    val customerEmail: String?,

    val refunded: Int?,

    val currencyId: Long,

    val total: Long,

    val totalExTax: Long,

    val tax: Long,

    val date: Date,

    val paymentMethod: List<String>?,

    val items: List<OrderItem>?,

    val customerDetailsUnknown: Boolean
)
