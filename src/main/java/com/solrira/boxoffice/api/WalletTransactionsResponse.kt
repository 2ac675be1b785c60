/*
 * Serializable envelope that holds a single, possibly null, wallet transaction under its data
 * field.
 */
package com.solrira.boxoffice.api

import java.io.Serializable

data class WalletTransactionsResponse(
    val data: WalletTransaction?
): Serializable
