/*
 * Result of a cash drawer operation: a success flag plus an optional error description.
 */
package com.solrira.boxoffice.helpers.sunmi

data class CashDrawerOperationResult(val isSuccess: Boolean, val errorDescription: String? = null)
