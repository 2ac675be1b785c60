/*
 * Holds the condensed fields of one order: reference, customer, refund state, currency, total and
 * date.
 */
package com.solrira.boxoffice.api

import java.util.Date

class OrderSummary(

    val id: String,

    val reference: String,

    val customerName: String,

    val refunded: Int,

    val currencyId: Long?,

    val total: Long,

    val date: Date
)
