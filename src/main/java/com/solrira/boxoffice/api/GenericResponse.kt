/*
 * Carries a single nullable message string, with no other fields or behaviour.
 */
package com.solrira.boxoffice.api

class GenericResponse(
        val message: String?
)
