/*
 * Holds a callback and a finished response, and when run passes that response on unchanged.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

internal class CreatePaymentIntentSuccess(private val completion: (Response<CreatePaymentIntentResponse>) -> Unit, private val result: Response<CreatePaymentIntentResponse>) {

    fun run() {

        this.completion(this.result)
    }
}
