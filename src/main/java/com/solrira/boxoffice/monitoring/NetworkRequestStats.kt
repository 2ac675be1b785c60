/*
 * One request's record; duration and outcome stay null until it completes.
 */
package com.solrira.boxoffice.monitoring

import java.util.Date

data class NetworkRequestStats(
    val id: String,
    val endpointName: String,
    val startTime: Date,
    var duration: Long?,
    var responseCode: Int?,
    var exceptionName: String?
)
