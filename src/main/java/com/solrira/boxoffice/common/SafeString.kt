/*
 * Formats strings without throwing. A bad pattern or argument falls back to the raw pattern plus
 * its arguments, and an unreadable resource becomes an empty pattern.
 */
package com.solrira.boxoffice.common

import android.util.Log
import com.solrira.boxoffice.App

class SafeString {
    companion object {
        fun format(message: String, vararg args: Any?): String {
            return try {
                message.format(*args)
            } catch (e: Throwable) {
                Log.e("SafeString", "error formatting string: ('$message')")
                e.printStackTrace()
                // Example: format("%d items", "x") fails on the argument type and yields "%d items
                // || x".
                try {
                    "$message || ${args.joinToString(separator = ", ") { "$it" }}"
                } catch (e: Throwable) {
                    ""
                }
            }
        }

        fun format(res: Int, vararg args: Any?): String {
            return format(try {
                App.context.getString(res)
            } catch (e: Throwable) {
                ""
            }, *args)
        }
    }
}
