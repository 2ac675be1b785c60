/*
 * Turns Retrofit results for a user config request into one callback call carrying the parsed User
 * or null.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.login.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetConfigCallback(private val completion: (User?) -> Unit) : Callback<User> {

    override fun onResponse(call: Call<User>, response: Response<User>) {

        // Retrofit leaves body() null for non-2xx responses, so this check also routes HTTP errors
        // to null.
        val config = response.body()
        if (config != null) {
            completion(config)
        } else {
            completion(null)
        }
    }

    override fun onFailure(call: Call<User>, t: Throwable) {

        completion(null)
    }
}
