/*
 * One basket line: its ids, sale item, unit price and mutable quantity.
 */
package com.solrira.boxoffice.api

class BasketResponseItem(
    val ids: List<Long>,
    val saleItemId: Long,
    val name: String,
    val unitPrice: Long,
    var quantity: Int,
    val saleItem: SaleItem?,
    val bundleLeadOrderItemId: Long?,
    val type: String?
)
