/*
 * Holds the optional name of a seating plan area.
 */
package com.solrira.boxoffice.api

class SeatingPlanAreaAttributes(
    val name : String?
)
