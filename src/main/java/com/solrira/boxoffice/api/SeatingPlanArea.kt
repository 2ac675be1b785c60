/*
 * Describes one seating plan area by its type, optional id and attributes.
 */
package com.solrira.boxoffice.api

class SeatingPlanArea(
    val type: String,
    val id: Long?,
    val attributes: SeatingPlanAreaAttributes
)
