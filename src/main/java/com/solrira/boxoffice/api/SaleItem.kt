/*
 * Describes a sellable item with optional quantity limits and a multiple, plus its inventory and
 * prices.
 */
package com.solrira.boxoffice.api

import java.util.ArrayList

class SaleItem(
    val minOrderQuantity: Int?,
    val maxOrderQuantity: Int?,
    val multiplesOf: Int?,
    val inventory: Inventory,
    val pricing: ArrayList<Pricing>
)
