/*
 * Hosts the payment completion screen and passes NFC tags, read while it is in front, to a pairing
 * manager. NfcManager's onCreate runs in both onCreate and onResume, onResume and onPause follow
 * the activity lifecycle, and new intents are forwarded to it. Back presses are swallowed.
 */
package com.solrira.boxoffice.payment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.nfc.NfcManager
import com.solrira.boxoffice.nfc.NfcTag
import com.solrira.boxoffice.pairing.PairingManager
import com.solrira.boxoffice.payment.ui.PaymentCompletionFragment

class PaymentCompletionActivity: AppCompatActivity() {

    /**
     * Nothing in this class assigns it; while it is null, detected tags are ignored.
     */
    var pairingManager: PairingManager? = null
    private val nfcManager: NfcManager = NfcManager(App.getInstance().mainManager.companyKey)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getInstance().preferences.applyOrientation(this)
        setContentView(R.layout.payment_completion_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        nfcManager.onCreate(this)
        nfcManager.setNfcDelegate {nfcTag ->
            startWithTag(nfcTag)
        }

        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PaymentCompletionFragment.newInstance())
                .commitNow()
        }
    }

    private fun startWithTag(nfcTag: NfcTag) {
        Log.d("NFC", "ticket check nfc detected")
        pairingManager?.startPairing(nfcTag)
    }

    override fun onNewIntent(intent: Intent?) {
        nfcManager.onNewIntent(intent)
        Log.d("NFC-log", "intent")
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        nfcManager.onCreate(this)
        nfcManager.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        nfcManager.onPause(this)
    }

    /**
     * Returning without calling super makes the back button do nothing here.
     */
    override fun onBackPressed() {
        return
    }

}
