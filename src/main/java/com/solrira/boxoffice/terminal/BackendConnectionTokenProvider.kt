package com.solrira.boxoffice.terminal

import com.solrira.boxoffice.App
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.models.ConnectionTokenException

/**
 * Gives the Terminal its connection token from the backend (checkout/connection-token), asked for
 * as the signed-in user.
 */
class BackendConnectionTokenProvider : ConnectionTokenProvider {

    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        // externalApiManager is set at sign-in; before that there is no backend to ask.
        val externalApiManager = try {
            App.instance.externalApiManager
        } catch (e: UninitializedPropertyAccessException) {
            callback.onFailure(ConnectionTokenException("Not signed in"))
            return
        }

        externalApiManager.getConnectionToken { response ->
            val token = response.body()?.token
            if (response.isSuccessful && token != null) {
                callback.onSuccess(token)
            } else {
                callback.onFailure(ConnectionTokenException("Getting a connection token failed"))
            }
        }
    }
}
