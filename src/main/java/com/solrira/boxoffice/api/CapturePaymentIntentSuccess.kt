/*
 * Holds a callback and a finished response, and when run passes that response on unchanged.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody
import retrofit2.Response

internal class CapturePaymentIntentSuccess(private val completion: (Response<ResponseBody>) -> Unit, private val result: Response<ResponseBody>) {

    fun run() {

        this.completion(this.result)
    }
}
