/*
 * Mutable basket line that pairs an item id with a quantity and an optional area id.
 */
package com.solrira.boxoffice.common

data class LocalBasketItem(val itemId: Long, var quantity: Int, var areaId: Long?)
