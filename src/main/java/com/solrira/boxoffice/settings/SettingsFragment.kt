/*
 * Shows the preference screen built from R.xml.preferences and keeps the payment switches
 * consistent while the user edits them. On each resume it registers as a SharedPreferences
 * listener, turns off terminal payment if no Stripe reader is connected, and rebuilds the screen;
 * on pause it unregisters. When the cash, card or terminal key changes, it opens reader settings
 * if terminal was switched on without a reader, keeps card and terminal from both being on, and
 * turns cash back on when all three are off. Each rebuild wires the Interac dependency and the
 * cash drawer, reader, kiosk and server entries.
 */
package com.solrira.boxoffice.settings

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.terminal.StripeTerminalSettingsActivity
import com.solrira.boxoffice.terminal.ui.main.StripeTerminalSettingsFragment

class SettingsFragment:PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the cash drawer entry in the preference resource.
     */
    private val cashDrawerId = "cash_drawer_id"

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        refreshPreferences()
    }

    /**
     * Used both by the reader entry and when terminal payment is switched on with no reader
     * connected.
     */
    private fun openStripeReaderSettings() {
        val intent = Intent(activity, StripeTerminalSettingsActivity::class.java)
        activity?.startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The divider drawable is loaded from the host activity.
        setDivider(ContextCompat.getDrawable(activity!!, R.drawable.list_separator_white))
    }

    /**
     * The reader check runs before the rebuild so the switches show its result. The listener is
     * registered first, so that when the check turns terminal payment off,
     * onSharedPreferenceChanged still keeps one payment method on.
     */
    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        StripeTerminalSettingsFragment.disableTerminalPaymentIfReaderNotConnected()
        refreshPreferences()
    }

    override fun onPause() {
        super.onPause()
        // While paused, changes to the payment keys are not corrected by this listener.
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            // Writes made below notify this listener again under their own key; by then the values
            // are already corrected, so that pass changes nothing more.
            Preferences.prefTerminalPaymentEnabled, Preferences.prefCardPaymentEnabled, Preferences.prefCashPaymentEnabled -> {
                if (key == Preferences.prefTerminalPaymentEnabled && App.instance.preferences.terminalPaymentEnabled &&
                        !StripeTerminalSettingsFragment.isReaderConnected()) {
                    openStripeReaderSettings()
                }

                // The switch just turned on wins: enabling card while terminal is on turns
                // terminal off, and any other key seen with both on turns card off.
                if (App.instance.preferences.cardPaymentEnabled && App.instance.preferences.terminalPaymentEnabled) {
                    if (key == Preferences.prefCardPaymentEnabled) {
                        App.instance.preferences.terminalPaymentEnabled = false
                    }
                    else {
                        App.instance.preferences.cardPaymentEnabled = false
                    }
                    refreshPreferences()
                }

                // If the last method is switched off, for example cash while card and terminal are
                // off, cash is turned back on and the screen is rebuilt so the switch shows it.
                if (!App.instance.preferences.cashPaymentEnabled &&
                        !App.instance.preferences.cardPaymentEnabled &&
                        !App.instance.preferences.terminalPaymentEnabled) {
                    App.instance.preferences.cashPaymentEnabled = true
                    refreshPreferences()
                }
            }
        }
    }

    private fun refreshPreferences() {
        // Clearing first makes the resource inflate into a fresh screen instead of adding to the
        // old one, and the new switches read the current stored values.
        preferenceScreen = null
        addPreferencesFromResource(R.xml.preferences)

        // Interac is only selectable while terminal payment is enabled
        val usingTerminal = findPreference<SwitchPreferenceCompat>(Preferences.prefTerminalPaymentEnabled)
        val interacEnabled = findPreference<SwitchPreferenceCompat>(Preferences.prefTerminalInteracEnabled)
        // Updates Interac as soon as terminal is toggled; returning true lets the new value be
        // saved.
        usingTerminal?.setOnPreferenceChangeListener { _, newVal ->
            interacEnabled?.isEnabled = newVal as? Boolean ?: false
            true
        }
        interacEnabled?.isEnabled = usingTerminal?.isChecked ?: false

        val button: Preference? = findPreference(cashDrawerId)
        // Enabled only when the signed-in user has the cashDrawerNoSale permission; null
        // permissions leave it disabled.
        button?.isEnabled = App.instance.mainManager.userManager.currentlySignedInUser().permissions?.cashDrawerNoSale ?: false
        button?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            App.instance.printer.openCashDrawer(activity)
            true
        }

        val stripeReader: Preference? = findPreference("stripe_reader")
        stripeReader?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openStripeReaderSettings()
            true
        }
        if (stripeReader != null) {
            // An exception here leaves the summary from the resource.
            try {
                val deviceLabel = StripeTerminalSettingsFragment.connectedReaderLabel()
                stripeReader.summary = if (deviceLabel != null) {
                    getString(R.string.connected_reader) + ": $deviceLabel"
                }
				else getString(R.string.connect_to_stripe_reader)
            }
            catch (th:Exception) {
            }
        }

        val kioskMode = findPreference<Preference>("kiosk_mode")
        kioskMode?.setOnPreferenceClickListener {
            App.instance.mainManager.startKioskMode(activity)
            true
        }

        // Show the current server only if it differs from the default server.
        try {
            val currentServerPreference = findPreference<Preference>("pref_current_server")
            currentServerPreference?.summary = App.instance.mainManager.userManager.currentlySignedInUser().server
            // If looking up the user throws, the entry keeps the summary and visibility from the
            // resource.
            currentServerPreference?.isVisible = App.instance.mainManager.userManager.currentlySignedInUser().isServerModified()
        }
        catch (th: Exception) {
        }
    }
}
