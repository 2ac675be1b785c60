/*
 * Lists the two accepted payment methods, card and cash.
 */
package com.solrira.boxoffice.order

enum class PaymentMethod {
    CARD,
    CASH
}
