/*
 * Hands the response supplied at construction to the completion callback on run.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

class GetOrderResultJob(
    private val completion: (Response<OrderDetails>) -> Unit,
    private val result: Response<OrderDetails>
) {
    fun run() {
        completion(result)
    }
}
