package com.solrira.boxoffice.payment

import android.os.Bundle
import com.solrira.boxoffice.App
import com.solrira.boxoffice.databinding.ActivityCustomValueSelectorBinding
import com.solrira.boxoffice.helpers.InactivityDetectingActivity

/**
 * Cash payment: the layout holds CustomValueSelectorFragment, the keypad for the cash received.
 */
class CustomValueSelectorActivity : InactivityDetectingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)
        setContentView(ActivityCustomValueSelectorBinding.inflate(layoutInflater).root)
    }
}
