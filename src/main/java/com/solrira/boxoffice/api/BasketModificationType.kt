/*
 * Lists the three kinds of change a basket modification can request.
 */
package com.solrira.boxoffice.api

internal enum class BasketModificationType {
    UPDATE,
    ADD,
    REMOVE_AND_ADD
}
