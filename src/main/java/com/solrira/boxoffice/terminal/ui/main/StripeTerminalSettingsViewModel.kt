/*
 * Holds no state yet; it is a ViewModel for the terminal settings screen.
 */
package com.solrira.boxoffice.terminal.ui.main

import androidx.lifecycle.ViewModel

class StripeTerminalSettingsViewModel : ViewModel() {
}
