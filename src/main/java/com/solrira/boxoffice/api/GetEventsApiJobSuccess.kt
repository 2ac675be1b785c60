/*
 * Folds one fetched page of events into the responses gathered so far, then hands the merged
 * response and offset to ExternalApiManager.
 */
package com.solrira.boxoffice.api

import retrofit2.Response

internal class GetEventsApiJobSuccess(private val apiManager: ExternalApiManager, private val previousResponseData: Response<EventsResponse>, private val result: Response<EventsResponse>, private val offset: Long, private val completion: (Response<EventsResponse>) -> Unit) {

    fun run() {

        // The merge must come first so getEventsOnSuccess works on the combined data, not only
        // this latest result.
        val newResponseData = apiManager.mergeEvents(previousResponseData, result)
        apiManager.getEventsOnSuccess(offset, newResponseData, completion)
    }
}
