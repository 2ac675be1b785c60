/*
 * Wraps a single connection token, which may be null.
 */
package com.solrira.boxoffice.api

class ConnectionTokenResponse(
    val token: String?
)
