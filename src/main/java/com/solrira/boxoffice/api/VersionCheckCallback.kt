/*
 * Turns a version-check call into one Completion call, which receives the body, or else a result
 * parsed from the error body, or null.
 */
package com.solrira.boxoffice.api

import com.google.gson.Gson
import com.solrira.boxoffice.apphealth.VersionCheckResult
import com.solrira.boxoffice.helpers.Completion
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VersionCheckCallback(private val completion: Completion<VersionCheckResult?>) :
    Callback<VersionCheckResult> {
    override fun onResponse(
        call: Call<VersionCheckResult>,
        response: Response<VersionCheckResult>
    ) {
        var result = response.body()
        // An error status leaves body() null, so the error JSON is parsed with Gson to still yield
        // a VersionCheckResult.
        if(result == null) {
            try {
                val body = response.errorBody()
                // Any read or parse exception is swallowed, so result stays null.
                result = Gson().fromJson(body?.string(), VersionCheckResult::class.java)
            } catch (e: Throwable) {}
        }
        completion.run(result)
    }

    override fun onFailure(call: Call<VersionCheckResult>, t: Throwable) {
        completion.run(null)
    }

}
