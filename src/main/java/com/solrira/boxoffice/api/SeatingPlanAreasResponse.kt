/*
 * Holds a mutable list of seating plan areas plus optional paging links.
 */
package com.solrira.boxoffice.api

class SeatingPlanAreasResponse
    (
    var data: MutableList<SeatingPlanArea>,
    var links: PageLinks?
)
