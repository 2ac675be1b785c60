package com.solrira.boxoffice.api

import okhttp3.ResponseBody

import retrofit2.Response

class AddDiscountFailure(private val completion: (Response<BasketResponse>) -> Unit) {

    // Reports the failure as an empty 418 response
    fun deliver() {
        // A genuine 418 from the server looks the same as this failure.
        val response = Response.error<BasketResponse>(418, ResponseBody.create(null, ""))
        completion(response)
    }

}
