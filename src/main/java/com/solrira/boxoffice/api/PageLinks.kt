/*
 * Carries an optional link string, next, that points to a following page.
 */
package com.solrira.boxoffice.api

class PageLinks(
    val next: String?
)
