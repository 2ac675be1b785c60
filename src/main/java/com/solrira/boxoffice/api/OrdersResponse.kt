/*
 * Wraps a list of order summaries as a single object.
 */
package com.solrira.boxoffice.api

class OrdersResponse(

    val orders: List<OrderSummary>
)
