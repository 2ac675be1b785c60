package com.solrira.boxoffice.api

/**
 * Where a sale item comes from, e.g. the event or the shop.
 */
class InventorySource(
    val name: String?
)
