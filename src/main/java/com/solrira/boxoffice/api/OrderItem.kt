/*
 * Describes one item within an order, with optional barcode, refund flag, price and event details,
 * and a required venue. Only fullSpaceName is reassignable.
 */
package com.solrira.boxoffice.api

import java.util.Date

class OrderItem(

    val id: String,

    val barcode: String?,

    val refunded: Boolean?,

    val price: Long?,

    val eventStartDate: Date?,

    val eventEndDate: Date?,

    val eventName: String?,

    val ticketName: String?,

    val itemType: String?,

    var fullSpaceName: String?,

    val venue: OrderItemVenue,

    val customerDetailsUnknown: Boolean?

)
