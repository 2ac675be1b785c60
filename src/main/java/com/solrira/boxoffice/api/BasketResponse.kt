/*
 * Carries a basket's id, mutable item list, total, count, optional discount and currency.
 */
package com.solrira.boxoffice.api

import java.util.ArrayList

class BasketResponse (
    val id :Long,
    var items: ArrayList<BasketResponseItem>,
    val total: Long,
    val count: Long,
    val discount: Discount?,
    val currencySymbol: String?,
    val currencyId: Long
)
