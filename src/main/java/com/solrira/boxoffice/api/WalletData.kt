/*
 * Wraps wallet attributes with a string id and a type tag.
 */
package com.solrira.boxoffice.api

data class WalletData(
    val id: String,
    val type: String,
    val attributes: WalletAttributes
)
