/*
 * A typed wallet transaction record whose attributes may be absent.
 */
package com.solrira.boxoffice.api

data class WalletTransaction(
    val type: String,
    val id: Long,
    val attributes: WalletTransactionAttributes?
)
