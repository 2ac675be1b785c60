/*
 * Adapts a Retrofit callback to a Completion, which receives the pairing body on success and null
 * on an error status or failure.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.helpers.Completion
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketPairingCallback(private val completion: Completion<TicketPairingResponse?>) :
    Callback<TicketPairingResponse> {
    override fun onResponse(
        call: Call<TicketPairingResponse>,
        response: Response<TicketPairingResponse>
    ) {
        if(response.isSuccessful) {
            // A successful response can still carry no body, so the completion may receive null
            // here too.
            val result = response.body()
            completion.run(result)
        } else {
            completion.run(null)
        }

    }

    override fun onFailure(call: Call<TicketPairingResponse>, t: Throwable) {
        completion.run(null)
    }

}
