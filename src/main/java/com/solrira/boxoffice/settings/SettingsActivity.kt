/*
 * Opens the settings screen. It applies the saved orientation preference before inflating the
 * layout, so the screen is built in the orientation the user picked.
 */
package com.solrira.boxoffice.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App
import com.solrira.boxoffice.databinding.ActivitySettingsBinding

/**
 * The settings screen: the layout holds SettingsFragment.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is applied before setContentView so the layout is not first inflated in the
        // wrong orientation.
        App.instance.preferences.applyOrientation(this)
        setContentView(ActivitySettingsBinding.inflate(layoutInflater).root)
    }
}
