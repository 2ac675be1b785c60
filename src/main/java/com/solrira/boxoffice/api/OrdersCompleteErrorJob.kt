/*
 * Builds a fixed non-successful Response with status 418 and passes it to the order-completion
 * callback when run is called.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class OrdersCompleteErrorJob(
    private val completion: (Response<OrderCompletionResponse>) -> Unit
) {
    fun run() {
        val response: Response<OrderCompletionResponse> = Response.error(
            418,
            "".toResponseBody()
        )
        completion(response)
    }
}
