/*
 * Reads and writes app settings in the default SharedPreferences of App.context, looking the store
 * up again on every property access. The admit-order and paper-cutting settings are stored as
 * strings, and each is turned into a boolean by comparing the stored choice with one option
 * constant, with "disabled" as the default. Payment switches are plain booleans, and their setters
 * write with commit. Screen orientation is kept under its own key. The first query seeds it from
 * the current configuration, allowing landscape only when the device reports the landscape feature
 * and its shorter side is at least 600 dp. Later calls can toggle the saved value and apply it to
 * an activity.
 */
package com.solrira.boxoffice.settings

import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.util.Log

import com.solrira.boxoffice.App

/**
 * A wrapper around the user's preferences retrieved from the [SharedPreferences] api.
 */
class Preferences {

    /**
     * Keys and stored option values; SettingsFragment matches the payment keys here when it reacts
     * to changes.
     */
    companion object {
        const val landscape = "landscape"
        const val portrait = "portrait"
        const val prefOrientation = "pref_portrait_orientation"
        const val prefAdmitOrder = "pref_admit_order"
        /**
         * Used as the getString default, so a missing value equals neither the button nor the auto
         * option and both admit flags read false.
         */
        const val prefAdmitOrderDisabled = "disabled"
        const val prefAdmitOrderButton = "admit_button"
        const val prefAdmitOrderAuto = "auto_admit"
        const val prefCuttingPaper = "pref_cutting_paper"
        const val prefCuttingPaperDisabled = "disabled"
        const val prefCuttingPaperAfterEachTicket = "after_each_ticket"
        const val prefCuttingPaperAfterOrder = "after_order"
        const val prefNfcPairingEnabled = "pref_nfc_pairing_enabled"
        const val prefCashPaymentEnabled = "pref_cash_payment_enabled"
        const val prefCardPaymentEnabled = "pref_card_payment_enabled"
        const val prefCashInputEnabled = "pref_cash_input_enabled"
        const val prefPrintReceiptEnabled = "pref_print_receipt_enabled"
        const val prefTerminalPaymentEnabled = "pref_terminal_payment_enabled"
        const val prefTerminalInteracEnabled = "pref_terminal_interac"
    }

    /**
     * Fetched on each access rather than held, so every property reads the current store.
     */
    private val sharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.context)

    /**
     * Both admit flags read the same key, so at most one of them can be true at a time; the same
     * holds for the two cutting flags.
     */
    val isAdmitOrderButtonEnabled
        get() = sharedPreferences.getString(prefAdmitOrder, prefAdmitOrderDisabled) == prefAdmitOrderButton

    val isAdmitOrderAutoEnabled
        get() = sharedPreferences.getString(prefAdmitOrder, prefAdmitOrderDisabled) == prefAdmitOrderAuto

    val isCuttingPaperAfterEachTicketEnabled
        get() = sharedPreferences.getString(prefCuttingPaper, prefCuttingPaperDisabled) == prefCuttingPaperAfterEachTicket

    val isCuttingPaperAfterOrderEnabled
        get() = sharedPreferences.getString(prefCuttingPaper, prefCuttingPaperDisabled) == prefCuttingPaperAfterOrder

    val isNfcPairingEnabled
        get() = sharedPreferences.getBoolean(prefNfcPairingEnabled, false)

    /**
     * Cash defaults to on while card and terminal default to off, so with nothing stored at least
     * one payment method reads as enabled.
     */
    var cashPaymentEnabled: Boolean
        get() = sharedPreferences.getBoolean(prefCashPaymentEnabled, true)
        set(value) {
            // commit writes synchronously and returns a success flag, which is ignored here.
            sharedPreferences.edit().putBoolean(prefCashPaymentEnabled, value).commit()
        }

    var cardPaymentEnabled: Boolean
        get() = sharedPreferences.getBoolean(prefCardPaymentEnabled, false)
        set(value) {
            sharedPreferences.edit().putBoolean(prefCardPaymentEnabled, value).commit()
        }

    var terminalPaymentEnabled: Boolean
        get() = sharedPreferences.getBoolean(prefTerminalPaymentEnabled, false)
        set(value) {
            sharedPreferences.edit().putBoolean(prefTerminalPaymentEnabled, value).commit()
        }

    var terminalInteracEnabled: Boolean
        get() = sharedPreferences.getBoolean(prefTerminalInteracEnabled, false)
        set(value) {
            sharedPreferences.edit().putBoolean(prefTerminalInteracEnabled, value).commit()
        }

    var cashInputEnabled: Boolean
        get() = sharedPreferences.getBoolean(prefCashInputEnabled, true)
        set(value) {
            sharedPreferences.edit().putBoolean(prefCashInputEnabled, value).commit()
        }

    var printReceiptEnabled: Boolean
        get() = sharedPreferences.getBoolean(prefPrintReceiptEnabled, false)
        set(value) {
            sharedPreferences.edit().putBoolean(prefPrintReceiptEnabled, value).commit()
        }

    /**
     * Locks the activity to the saved orientation; any failure while setting requestedOrientation
     * is printed and swallowed.
     */
    fun applyOrientation(activity: Activity) {
        try {
            activity.requestedOrientation =
                if (isCurrentlyInPortraitOrientation()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    private fun isCurrentlyInPortraitOrientation(): Boolean {
        // Seeding happens once: after a value is stored, later calls ignore how the device is
        // currently held.
        if (savedOrientation == null) {
            val orientation = App.context.resources.configuration.orientation

            // Example: a tablet held sideways with an 800 dp shorter side saves landscape, while a
            // phone held sideways with a 360 dp shorter side saves portrait.
            savedOrientation = if (isLandscapeOrientationSupportedByDevice() &&
                            orientation == Configuration.ORIENTATION_LANDSCAPE)
                landscape
            else portrait
        }
        return savedOrientation == portrait
    }

    /**
     * Null means no orientation has been saved yet; the setter commits, so an immediate read sees
     * the new value.
     */
    private var savedOrientation: String?
        get() = sharedPreferences.getString(prefOrientation, null)
        set(orientation) {
            sharedPreferences.edit().putString(prefOrientation, orientation).commit()
        }

    private fun isLandscapeOrientationSupportedByDevice(): Boolean {
        var orientation = false
        try {
            val hasFeature = App.context.packageManager.hasSystemFeature(
                    PackageManager.FEATURE_SCREEN_LANDSCAPE)
            val displayMetrics = App.context.resources.displayMetrics
            val density = displayMetrics.density
            val widthPX = displayMetrics.widthPixels.toFloat()
            val heightPX = displayMetrics.heightPixels.toFloat()
            // This is the shorter side in dp; for example, 1080x1920 px at density 3.0 gives 360
            // dp, which is below 600, so the result is false even when the feature is present.
            var dp =
                    if (widthPX <= heightPX) widthPX / density// isPortrait
                    else heightPX / density// isLandscape
            orientation = hasFeature && dp >= 600
        }
        catch (th: Throwable) {
            // ignore
        }
        // Stays false if any call in the block throws.
        return orientation
    }

    private fun isPortraitOrientationSupportedByDevice(): Boolean {
        var orientation = false
        try {
            val hasFeature = App.context.packageManager.hasSystemFeature(
                    PackageManager.FEATURE_SCREEN_PORTRAIT)
            Log.wtf("orientation14", "supports portrait orientation: $hasFeature")
            orientation = hasFeature
        }
        catch (th: Throwable) {
            // ignore
        }
        return orientation
    }

    /**
     * Portrait switches to landscape only when the device qualifies and otherwise stays portrait;
     * landscape always switches to portrait. Only the stored value changes, so the screen turns
     * only when applyOrientation is next called.
     */
    fun changeScreenOrientation() {
        try {
            if (isCurrentlyInPortraitOrientation()) {
                if (isLandscapeOrientationSupportedByDevice()) {
                    savedOrientation = landscape
                }
            }
            else {
                savedOrientation = portrait
            }
        }
        catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Both checks must pass, so a device under the 600 dp landscape threshold reports false even
     * if it supports both features.
     */
    fun areBothScreenOrientationsSupportedByDevice(): Boolean {
        return isPortraitOrientationSupportedByDevice() && isLandscapeOrientationSupportedByDevice()
    }
}
