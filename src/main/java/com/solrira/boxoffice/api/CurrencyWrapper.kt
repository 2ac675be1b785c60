/*
 * Pairs a currency's numeric id and type string with its attributes.
 */
package com.solrira.boxoffice.api

import java.io.Serializable

data class CurrencyWrapper (
    val id: Long,
    val type: String,
    val attributes: CurrencyAttributes
) : Serializable
