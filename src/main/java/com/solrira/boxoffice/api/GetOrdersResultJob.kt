/*
 * Hands the orders response supplied at construction to the completion callback on run.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

class GetOrdersResultJob(
    private val completion: (Response<OrdersResponse>) -> Unit,
    private val result: Response<OrdersResponse>
) {
    fun run() {
        completion(result)
    }
}
