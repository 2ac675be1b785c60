/*
 * Holds a user's cashless and cash drawer permission flags; the drawer flags may be null.
 */
package com.solrira.boxoffice.login

data class UserPermissions(
    val cashlessTopup: Boolean,
    val cashlessCashout: Boolean,
    val cashDrawerNoSale: Boolean?,
    val cashDrawerCardSale: Boolean?
)
