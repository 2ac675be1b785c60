/*
 * Links a transaction amount, held as a whole number, to a wallet id.
 */
package com.solrira.boxoffice.api

data class WalletTransactionAttributes(
    val walletId: Long,
    val amount: Long
)
