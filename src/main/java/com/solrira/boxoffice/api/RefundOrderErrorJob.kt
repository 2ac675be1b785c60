/*
 * Builds a fixed non-successful Response with status 418 and passes it to the refund callback when
 * run is called.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class RefundOrderErrorJob(
    private val completion: (Response<RefundOrderResponse>) -> Unit
) {
    fun run() {
        val response: Response<RefundOrderResponse> = Response.error(
            418,
            "".toResponseBody()
        )
        completion(response)
    }
}
