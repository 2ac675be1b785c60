/*
 * Describes one item of a completed order. The barcode and price are required, and event, ticket,
 * customer, venue and source details are optional. Most fields are var, so holders can reassign
 * them after construction.
 */
package com.solrira.boxoffice.api

import java.util.Date

class OrderCompletionItem(

    var barcode: String,

    var eventName: String?,

    var eventId: String?,

    var eventStartDate: Date?,

    var eventEndDate: Date?,

    var ticketName: String?,

    var itemName: String?,

    var customerId: String?,

    var customerName: String?,

    var scanningMode: String?,

    var itemType: String?,

    var fullSpaceName: String?,

    var price: Long,

    var venue: OrderItemVenue?,

    var source: Event?,

    val customerDetailsUnknown: Boolean?,
)
