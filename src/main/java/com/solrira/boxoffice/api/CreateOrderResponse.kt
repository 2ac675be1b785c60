/*
 * Holds a single order id, kept as a mutable string.
 */
package com.solrira.boxoffice.api

internal data class CreateOrderResponse(
    var orderId: String,
)
