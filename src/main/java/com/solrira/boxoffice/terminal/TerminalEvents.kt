package com.solrira.boxoffice.terminal

import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader

/**
 * The Terminal's listener (handed to Terminal.initTerminal in App.onCreate). It passes each event on
 * to the handler set for it; an event without a handler is dropped.
 */
class TerminalEvents : TerminalListener {

    private var unexpectedReaderDisconnectHandler: (() -> Unit)? = null

    /**
     * Set by the screen that runs a payment; each assignment replaces the previous handler.
     */
    var onPaymentStatusChange: ((PaymentStatus) -> Unit)? = null

    fun setOnUnexpectedReaderDisconnect(listener: () -> Unit) {
        unexpectedReaderDisconnectHandler = listener
    }

    override fun onUnexpectedReaderDisconnect(reader: Reader) {
        unexpectedReaderDisconnectHandler?.invoke()
    }

    override fun onPaymentStatusChange(status: PaymentStatus) {
        onPaymentStatusChange?.invoke(status)
    }
}
