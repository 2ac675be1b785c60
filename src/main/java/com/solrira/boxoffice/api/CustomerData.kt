/*
 * Pairs a customer's string id with its name, email and dob attributes.
 */
package com.solrira.boxoffice.api

data class CustomerData(
    val id: String,
    val attributes: CustomerAttributes
)
