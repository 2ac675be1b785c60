/*
 * Splits each HTTP log message into pieces and writes them in order as verbose entries under one
 * tag.
 */
package com.solrira.boxoffice.api

import android.util.Log

import okhttp3.logging.HttpLoggingInterceptor

// Logs HTTP messages in chunks of at most 3800 characters each
internal class ChunkedLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        var remaining = message
        // An empty message logs nothing; for example, 8000 characters give chunks of 3800, 3800
        // and 400.
        while (remaining.isNotEmpty()) {
            val chunk: String
            if (remaining.length > 3800) {
                chunk = remaining.substring(0, 3800)
                remaining = remaining.substring(3800)
            } else {
                chunk = remaining
                remaining = ""
            }
            Log.v("http14", chunk)
        }
    }
}
