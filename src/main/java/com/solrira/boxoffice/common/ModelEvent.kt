package com.solrira.boxoffice.common

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
open class ModelEvent<out T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        // Returns the content only once. For a nullable T, a null return is ambiguous.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content
}
