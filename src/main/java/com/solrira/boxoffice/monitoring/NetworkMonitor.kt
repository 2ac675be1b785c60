/*
 * Keeps in-memory timing and outcome records of HTTP requests, grouped by URL path, for a
 * per-endpoint summary. requestSent creates the record for an id, and requestGotResponse or
 * requestFailed later fills in its duration and result. Completions for ids never sent, or already
 * evicted, are ignored. getStatsForUrl summarises the records for one path.
 */
package com.solrira.boxoffice.monitoring

import android.util.Log

import java.util.Date

import okhttp3.HttpUrl

class NetworkMonitor {
    private val sizeOfDurations = 20
    private val maxRequestsSize = 100
    /**
     * Each list holds at most maxRequestsSize records in send order, and the oldest is removed
     * from both maps when the 101st arrives.
     */
    private val endpoints: HashMap<String, ArrayList<NetworkRequestStats>> = hashMapOf()
    private val allRequests: HashMap<String?, NetworkRequestStats> = hashMapOf()

    fun requestSent(requestId: String, url: HttpUrl) {
        val endpointName = createEndpointName(url)
        if (endpoints[endpointName] == null)
            endpoints[endpointName] = arrayListOf()
        val stats = NetworkRequestStats(requestId, endpointName, Date(), null, null, null)
        // A reused id overwrites this entry, so only the newest record with that id can be
        // completed.
        allRequests[requestId] = stats
        endpoints[endpointName]?.add(stats)

        if ((endpoints[endpointName]?.size ?: 0) > maxRequestsSize) {
            val removeId = endpoints[endpointName]?.getOrNull(0)?.id
            allRequests.remove(removeId)
            endpoints[endpointName]?.removeAt(0)
        }
        Log.wtf("networkMonitor", "started: $requestId $endpointName")
    }

    /**
     * Host and query are ignored, so /api/v1/events?page=2 gives api/v1/events.
     */
    private fun createEndpointName(url: HttpUrl) = url.pathSegments.joinToString("/")

    fun requestGotResponse(requestId: String, code: Int) {
        Log.wtf("networkMonitor", "completed: $requestId $code")
        requestCompleted(requestId, code, null)
    }

    fun requestFailed(requestId: String, exceptionName: String) {
        requestCompleted(requestId, null, exceptionName)
    }

    private fun requestCompleted(requestId: String, code: Int?, exceptionName: String?) {
        allRequests[requestId]?.also {
            it.duration = Date().time - it.startTime.time
            it.responseCode = code
            it.exceptionName = exceptionName
        }
    }

    fun getStatsForUrl(url: HttpUrl): String {
        val endpoint = endpoints[createEndpointName(url)] ?: return "empty"
        val counts: HashMap<String, Long> = hashMapOf()
        val durations: ArrayList<Long> = arrayListOf()
        for (stats in endpoint) {
            // Pending requests have neither a code nor an exception, so they add to no count and
            // no duration.
            val key = stats.responseCode?.toString() ?: stats.exceptionName
            if (key != null) {
                counts[key] = counts.getOrDefault(key, 0) + 1
            }
            stats.duration?.let { durations.add(it) }
        }
        // Sorting descending and cutting at sizeOfDurations keeps the 20 longest times, largest
        // first, such as [900, 350, 120].
        durations.sortDescending()
        val shortDurations = durations.subList(0, kotlin.math.min(sizeOfDurations, durations.size))
        val shortDurationsString = shortDurations.joinToString(", ")
        return "codes: $counts, time: [$shortDurationsString]"
    }
}
