/*
 * Pairs an order id with its payment method; both fields are mutable.
 */
package com.solrira.boxoffice.order

data class OrderData(

        var orderId : String,
        var paymentMethod : PaymentMethod
)
