/*
 * Wraps a callback and, when run, sends it a made-up Retrofit error response with status 418.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody
import retrofit2.Response

internal class CreatePaymentIntentError(private val completion: (Response<CreatePaymentIntentResponse>) -> Unit) {

    fun run() {

        val code = 418 // I'm a teapot
        val message = ""
        // Response.error rejects codes below 400, so a replacement code must keep to that range.
        val errorBody = ResponseBody.create(null, message)
        this.completion(Response.error(code, errorBody))
    }
}
