/*
 * Holds a single total price. SaleItem keeps a list of these.
 */
package com.solrira.boxoffice.api

class Pricing(
    val totalPrice: Long
)
