/*
 * Wraps an inventory source so that a SaleItem can hold it as one field.
 */
package com.solrira.boxoffice.api

class Inventory(
    val source: InventorySource
)
