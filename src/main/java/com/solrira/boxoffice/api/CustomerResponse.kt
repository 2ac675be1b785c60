/*
 * Pairs optional customer data with optional wallet entries and looks up balances from them.
 */
package com.solrira.boxoffice.api

import java.io.Serializable

data class CustomerResponse(
    val data: CustomerData?,
    val included: List<WalletData>?
     ) : Serializable {

    fun getAvailableBalance(currencyCode: String): Long {
        // The first wallet with a matching currency code wins; a missing list or no match yields
        // 0.
        return included?.firstOrNull { currencyCode == it.attributes.currencyCode }?.attributes?.availableBalance ?: 0
    }

    fun getWallet(): WalletAttributes? {
        return included?.firstOrNull()?.attributes
    }
}
