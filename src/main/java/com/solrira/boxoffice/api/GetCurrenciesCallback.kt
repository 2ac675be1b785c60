/*
 * Turns Retrofit results for a currencies request into one callback call carrying the parsed body
 * or null.
 */
package com.solrira.boxoffice.api

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCurrenciesCallback(private val completion: (CurrenciesResponse?) -> Unit) : Callback<CurrenciesResponse> {

    override fun onResponse(call: Call<CurrenciesResponse>, response: Response<CurrenciesResponse>) {

        // Retrofit leaves body() null for non-2xx responses, so this check also sends HTTP errors
        // to null.
        val currencies = response.body()
        if (currencies != null) {
            completion(currencies)
        } else {
            completion(null)
        }
    }

    override fun onFailure(call: Call<CurrenciesResponse>, t: Throwable) {

        completion(null)
    }
}
