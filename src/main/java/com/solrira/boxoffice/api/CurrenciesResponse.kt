/*
 * Wraps a nullable list of currency entries and is Java-serializable.
 */
package com.solrira.boxoffice.api

import java.io.Serializable

data class CurrenciesResponse (
    val data: List<CurrencyWrapper>?
) : Serializable
