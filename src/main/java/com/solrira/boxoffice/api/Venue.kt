/*
 * Holds a venue's identifier, name and optional address parts as mutable fields.
 */
package com.solrira.boxoffice.api

data class Venue(
    var id: String,
    var name: String,
    var address: String?,
    var region: String?,
    var city: String?,
    var postcode: String?
)
