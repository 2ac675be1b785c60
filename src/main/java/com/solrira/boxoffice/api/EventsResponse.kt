/*
 * Holds one page of events plus optional paging links.
 */
package com.solrira.boxoffice.api

class EventsResponse(var events: List<Event>, var links: PageLinks?)
