/*
 * Holds a customer's name, email and an optional dob Date.
 */
package com.solrira.boxoffice.api

import java.util.Date

data class CustomerAttributes (
    val name: String,
    val email: String,
    val dob: Date?
)
