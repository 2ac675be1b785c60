package com.solrira.boxoffice.helpers;

/**
 * One callback for an asynchronous result; the result may be null when the call failed.
 */
public interface Completion<T> {
    void run(T result);
}
