/*
 * Hands the RefundOrderResponse-typed result given at construction to the completion callback on
 * run.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

class ResendConfirmationResultJob(
    private val completion: (Response<RefundOrderResponse>) -> Unit,
    private val result: Response<RefundOrderResponse>
) {
    fun run() {
        completion(result)
    }
}
