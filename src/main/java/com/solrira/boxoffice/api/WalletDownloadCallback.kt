/*
 * Adapts a Retrofit callback into a Completion. The completion receives the parsed wallet
 * transactions body, or null when the call fails.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.helpers.Completion
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletDownloadCallback(
    private val completion: Completion<WalletTransactionsResponse>
) : Callback<WalletTransactionsResponse> {
    /**
     * A network or conversion failure reaches the completion as null, the same value an HTTP error
     * produces.
     */
    override fun onFailure(call: Call<WalletTransactionsResponse>, t: Throwable) {
        completion.run(null)
    }

    override fun onResponse(
        call: Call<WalletTransactionsResponse>,
        response: Response<WalletTransactionsResponse>
    ) {
        // isSuccessful covers status codes 200 to 299. Even then the body can be null, for example
        // on a 204 response, so callers must handle null in both paths.
        if (response.isSuccessful) {
            completion.run(response.body())
        }
        else {
            completion.run(null)
        }
    }
}
