/*
 * Describes one currency: name, optional code, symbol, subunit and three flags; Java-serializable.
 */
package com.solrira.boxoffice.api

import java.io.Serializable

data class CurrencyAttributes  (
    val name: String,
    val code: String?,
    val symbol: String,
    val subunit: Int,
    val isPrimary: Boolean,
    val isCashless: Boolean,
    val isCustom: Boolean
) : Serializable
