package com.solrira.boxoffice.api

/**
 * The venue of an order item.
 */
class OrderItemVenue(
    val name: String?
)
