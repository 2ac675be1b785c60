/*
 * Lists the load states of a remote resource and keeps connection failures separate from backend
 * failures.
 */
package com.solrira.boxoffice.api

enum class RemoteResourceStatus {
    LOADED,
    LOADING,
    FAILURE_NO_CONNECTION,
    FAILURE_BACKEND
}
