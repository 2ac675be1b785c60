/*
 * Turns Retrofit results for a customer request into one Completion call carrying the parsed body
 * or null.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.helpers.Completion
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomerCallback(private val completion: Completion<CustomerResponse?>) : Callback<CustomerResponse> {

    override fun onResponse(call: Call<CustomerResponse>, response: Response<CustomerResponse>) {

        // A successful response with an empty body also yields null, the same as HTTP errors and
        // failures.
        if (response.isSuccessful) {
            completion.run(response.body())
        } else {
            completion.run(null)
        }
    }

    override fun onFailure(call: Call<CustomerResponse>, t: Throwable) {

        completion.run(null)
    }
}
