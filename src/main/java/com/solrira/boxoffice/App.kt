/*
 * Application subclass that holds the app-wide objects (preferences, shared order data, branding,
 * main manager, printer, terminal events) and sets up the Sunmi printer service and Stripe
 * Terminal at startup. The companion object exposes the running instance. That instance is
 * assigned only in onCreate, so App.instance, App.context and anything reading them must not run
 * before it. runOnMain posts work through a main-looper handler that is also created in onCreate.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.common.SharedData
import com.solrira.boxoffice.common.SunmiPrinter
import com.solrira.boxoffice.helpers.sunmi.SunmiPrintHelper
import com.solrira.boxoffice.kiosk.KioskMainActivity
import com.solrira.boxoffice.main.MainManager
import com.solrira.boxoffice.settings.Preferences
import com.solrira.boxoffice.terminal.BackendConnectionTokenProvider
import com.solrira.boxoffice.terminal.TerminalEvents
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.TerminalApplicationDelegate
import com.syvidex.shop.common.branding.BrandingManager

class App : Application() {
    
    val preferences = Preferences()
    var sharedData = SharedData()
    var branding = BrandingManager()
    var mainManager = MainManager()
    /**
     * Must be assigned before its first read, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var externalApiManager: ExternalApiManager

    val printer = SunmiPrinter()
    val terminalEvents = TerminalEvents()

    /**
     * Stays null until onCreate, so runOnMain silently drops runnables passed before then.
     */
    var mainHandler: Handler? = null

    override fun onCreate() {

        super.onCreate()

        mainHandler = Handler(Looper.getMainLooper())

        initSunmiPrinter()

        instance = this

        // Initialize the Stripe Terminal
        TerminalApplicationDelegate.onCreate(this)
        // Terminal events go to terminalEvents, whose unexpected-disconnect callback is set just
        // below.
        Terminal.initTerminal(this, BackendConnectionTokenProvider(), terminalEvents)

        terminalEvents.setOnUnexpectedReaderDisconnect {
            Toast.makeText(this, getString(R.string.stripe_reader_disconnected), Toast.LENGTH_LONG).show()
        }

    }

    private fun initSunmiPrinter() { 
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this)
    }

    /**
     * The order is reset even when activity is null; in that case no screen is started.
     */
    fun kioskNewSale(activity: Activity?) {
        sharedData.resetOrder(true)

        val intent = Intent(activity, KioskMainActivity::class.java)
        // If KioskMainActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        activity?.startActivity(intent)
    }

    fun runOnMain(runnable: Runnable?) {

        if (runnable != null) {
            mainHandler?.post(runnable)
        }

    }

    companion object {

        /**
         * Set in onCreate; any earlier read throws.
         */
        lateinit var instance: App

        @JvmStatic
        val context: Context
            get() = instance

        /**
         * The property above already produces a JVM getter named getInstance, so this function is
         * renamed to appInstance to avoid a signature clash.
         */
        @JvmName("appInstance")
        fun getInstance(): App = instance

    }
}
