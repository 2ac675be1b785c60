/*
 * Holds one basket change: its kind, item id, quantity and optional area id.
 */
package com.solrira.boxoffice.api

internal data class BasketModification(
    val type: BasketModificationType,
    val itemId: Long,
    val quantity: Int,
    val areaId: Long?
)
