/*
 * Holds a callback and a finished response, and when run passes that response on unchanged.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

internal class GetConnectionTokenSuccess(private val completion: (Response<ConnectionTokenResponse>) -> Unit, private val result: Response<ConnectionTokenResponse>) {

    fun run() {

        this.completion(this.result)
    }
}
