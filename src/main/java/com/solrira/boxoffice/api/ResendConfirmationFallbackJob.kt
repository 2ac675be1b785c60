package com.solrira.boxoffice.api

import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Response.error throws for codes below 400, so 418 must stay at 400 or above.
 */
internal class ResendConfirmationFallbackJob(
    private val completion: (response: Response<RefundOrderResponse>) -> Unit
) {
    // Reports the request as failed with an empty 418 error response
    suspend operator fun invoke() = completion(
        Response.error(
            418,
            "".toResponseBody(null)
        )
    )
}
