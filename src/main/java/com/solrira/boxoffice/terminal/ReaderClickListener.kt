package com.solrira.boxoffice.terminal

import com.solrira.boxoffice.terminal.ui.main.StripeTerminalSettingsFragment
import com.stripe.stripeterminal.external.models.Reader
import java.lang.ref.WeakReference

/**
 * A tap on a listed reader connects it. The fragment is held weakly; once it is gone, taps do
 * nothing.
 */
class ReaderClickListener(private val fragmentWeak: WeakReference<StripeTerminalSettingsFragment>) {

    fun onReaderClick(reader: Reader) {
        fragmentWeak.get()?.connectReader(reader)
    }
}
