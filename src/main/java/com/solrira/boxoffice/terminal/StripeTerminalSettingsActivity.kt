/*
 * Hosts StripeTerminalSettingsFragment with Up navigation in the action bar. A flag set through
 * setPreventFromClosing decides whether Back leaves the screen. The Up button is routed through
 * onBackPressed, so while the flag is true neither Up nor Back closes the screen. Callers must set
 * the flag back to false, or the screen cannot be left this way.
 */
package com.solrira.boxoffice.terminal

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.databinding.StripeTerminalSettingsActivityBinding
import com.solrira.boxoffice.terminal.ui.main.StripeTerminalSettingsFragment

/**
 * Hosts the reader settings. While the reader installs an update, Back and Up do nothing.
 */
class StripeTerminalSettingsActivity : AppCompatActivity() {

    private lateinit var binding: StripeTerminalSettingsActivityBinding
    /**
     * False by default, so Back works normally until a caller sets it.
     */
    private var preventFromClosing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        binding = StripeTerminalSettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores the fragment, so it is only added once.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, StripeTerminalSettingsFragment.newInstance())
                .commitNow()
        }
    }

    /**
     * Each call overwrites the flag; there is no counting of nested calls.
     */
    fun setPreventFromClosing(preventFromClosing: Boolean) {
        this.preventFromClosing = preventFromClosing
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up goes through the same check as Back, so the flag blocks both.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // When the flag is true the press is swallowed and nothing else happens.
        if (!preventFromClosing) {
            super.onBackPressed()
        }
    }
}
