/*
 * Builds a fixed non-successful Response with status 418 and passes it to the orders completion
 * callback on run.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class GetOrdersErrorJob(
    private val completion: (Response<OrdersResponse>) -> Unit
) {
    fun run() {
        val response: Response<OrdersResponse> = Response.error(
            418,
            "".toResponseBody()
        )
        completion(response)
    }
}
