/*
 * Carries five nullable strings describing a payment intent, its account and transaction.
 */
package com.solrira.boxoffice.api

class CreatePaymentIntentResponse (
    val publishableKey: String?,
    val clientSecret: String?,
    val paymentIntentId: String?,
    val connectedStripeAccountId: String?,
    val transactionId: String?
)
