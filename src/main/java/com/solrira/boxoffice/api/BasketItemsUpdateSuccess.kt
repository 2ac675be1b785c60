/*
 * Delivers the stored basket response, as received, to the completion callback it was given.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

class BasketItemsUpdateSuccess(private val completion: (Response<BasketResponse>) -> Unit, private val result: Response<BasketResponse>) {

    fun deliver() {
        completion(result)
    }

}
