/*
 * Hands the order-completion response given at construction to the completion callback when run.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

class OrdersCompleteResultJob(
    private val completion: (Response<OrderCompletionResponse>) -> Unit,
    private val result: Response<OrderCompletionResponse>
) {
    fun run() {
        completion(result)
    }
}
