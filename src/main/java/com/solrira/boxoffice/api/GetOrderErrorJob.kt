/*
 * Builds a fixed non-successful Response with status 418 and hands it to the completion callback
 * on run.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class GetOrderErrorJob(
    private val completion: (Response<OrderDetails>) -> Unit
) {
    fun run() {
        val response: Response<OrderDetails> = Response.error(
            418,
            "".toResponseBody()
        )
        completion(response)
    }
}
