/*
 * Wallet details: owning company, currency and available balance as a whole number.
 */
package com.solrira.boxoffice.api

data class WalletAttributes(
    val id: Long,
    val companyId: String,
    val currencyId: Long,
    val currencyCode: String,
    val currencySymbol: String,
    val availableBalance: Long
)
