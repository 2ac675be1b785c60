/*
 * Holds a currency symbol and a refund value as a plain number.
 */
package com.solrira.boxoffice.api

class RefundOrderResponse(

    val currencySymbol: String,

    val refundValue: Long
)
