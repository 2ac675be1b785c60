/*
 * Turns Retrofit results for wallet transactions into a single Completion call carrying either the
 * parsed body or null.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.helpers.Completion
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfirmWalletDownloadCallback(private val completion: Completion<WalletTransactionsResponse?>) : Callback<WalletTransactionsResponse> {

    override fun onResponse(call: Call<WalletTransactionsResponse>, response: Response<WalletTransactionsResponse>) {

        // HTTP error statuses also produce null, so callers cannot tell them apart from the
        // network failures reported in onFailure.
        if (response.isSuccessful) {
            completion.run(response.body())
        } else {
            completion.run(null)
        }
    }

    override fun onFailure(call: Call<WalletTransactionsResponse>, t: Throwable) {

        completion.run(null)
    }
}
