/*
 * Holds a discount's id, code and amount as a Long.
 */
package com.solrira.boxoffice.api

class Discount(
    val id: Long,
    val code: String,
    val amount: Long
)
