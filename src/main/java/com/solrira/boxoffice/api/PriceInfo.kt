/*
 * Pairs a required total price with an optional currency identifier.
 */
package com.solrira.boxoffice.api

class PriceInfo(
    val currencyId: Long?,
    val totalPrice: Long
)
