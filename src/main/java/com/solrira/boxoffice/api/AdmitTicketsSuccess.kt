/*
 * Passes the stored raw-body response unchanged to the completion callback on each deliver call.
 */
package com.solrira.boxoffice.api

import okhttp3.ResponseBody

import retrofit2.Response

class AdmitTicketsSuccess(private val completion: (Response<ResponseBody>) -> Unit, private val result: Response<ResponseBody>) {

    fun deliver() {
        completion(result)
    }

}
