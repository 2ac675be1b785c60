package com.solrira.boxoffice.pairing

import android.util.Log
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.CustomerResponse
import com.solrira.boxoffice.api.TicketPairingResponse
import com.solrira.boxoffice.api.TicketPairingWithCreditsResponse
import com.solrira.boxoffice.helpers.Completion
import com.solrira.boxoffice.nfc.NfcCustomer
import com.solrira.boxoffice.nfc.NfcTag
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import com.solrira.boxoffice.payment.ui.PaymentCompletionFragment
import java.lang.ref.WeakReference

/**
 * Pairs one ticket of a completed order with the NFC wristband that is tapped: the backend pairs
 * the barcode with the tag's id. When the ticket's scanning mode has credits, the customer's
 * wallet is then downloaded onto the wristband and the download confirmed. Every outcome is shown
 * through the fragment's dialogs; success moves the fragment on to the next ticket.
 */
class PairingManager(
    fragment: PaymentCompletionFragment,
    private val eventId: String?,
    private val barcode: String,
    private val customerId: String?,
    private val customerName: String?,
    scanningMode: String?
) {
    private val fragmentWeak = WeakReference(fragment)
    private val withCredits = scanningMode == SCANNING_MODE_WITH_CREDITS

    /**
     * True from a tap until its outcome is settled, so taps in between are ignored.
     */
    private var busy = false

    fun startPairing(nfcTag: NfcTag) {
        if (busy) {
            return
        }
        val fragment = currentFragment() ?: return
        fragment.hideNfcTapAgainAlert()

        val nfcId = try {
            nfcTag.idWhileNotConnected
        } catch (e: Exception) {
            Log.e("NFC-log", "reading the tag id failed", e)
            null
        }
        if (nfcId.isNullOrEmpty()) {
            fragment.showAlertOperationFailedTapNfcAgain(null)
            return
        }

        busy = true
        showProgress()
        pairTicket(nfcTag, nfcId, false)
    }

    private fun pairTicket(nfcTag: NfcTag, nfcId: String, pairAgain: Boolean) {
        App.instance.externalApiManager.pairTicket(eventId, barcode, nfcId, pairAgain, Completion { response ->
            val fragment = currentFragment() ?: return@Completion
            if (response == null) {
                connectionFailed { pairTicket(nfcTag, nfcId, pairAgain) }
                return@Completion
            }

            if (response.status == TicketPairingResponse.OK) {
                if (withCredits) {
                    loadCustomer(nfcTag, customerId ?: response.customerId)
                } else {
                    fragment.showPairingSuccess()
                }
                return@Completion
            }

            fragment.dismissPairingInProgressDialog()
            val again = Runnable {
                showProgress()
                pairTicket(nfcTag, nfcId, true)
            }
            val cancel = Runnable { busy = false }
            when (response.status) {
                TicketPairingResponse.INVALID_BARCODE,
                TicketPairingResponse.TRANSACTION_ALREADY_CLOSED ->
                    fragment.showAlertInvalidBarcode(cancel)
                TicketPairingResponse.BARCODE_ALREADY_PAIRED_WITH_THIS_NFC ->
                    confirmPairingAgain(fragment, again, cancel, true)
                TicketPairingResponse.BARCODE_ALREADY_PAIRED,
                TicketPairingResponse.NFC_ALREADY_PAIRED_WITH_THIS_CUSTOMER_AND_EVENT ->
                    confirmPairingAgain(fragment, again, cancel, false)
                TicketPairingWithCreditsResponse.TAG_ALREADY_USED -> {
                    // The wristband belongs to another customer; the answer names that customer.
                    val previousName = listOfNotNull(response.firstName, response.lastName).joinToString(" ")
                    fragment.shouldOverridePreviousCustomer(previousName, response.credits, customerName, again, cancel)
                }
                else -> tapAgain()
            }
        })
    }

    private fun confirmPairingAgain(fragment: PaymentCompletionFragment, again: Runnable, cancel: Runnable, sameNfcCard: Boolean) {
        if (withCredits) {
            fragment.confirmPairingAgainWithCredits(again, cancel, sameNfcCard)
        } else {
            fragment.confirmPairingAgain(again, cancel)
        }
    }

    private fun loadCustomer(nfcTag: NfcTag, id: String?) {
        if (id == null) {
            // No customer, so no wallet to download.
            currentFragment()?.showPairingSuccess()
            return
        }
        App.instance.externalApiManager.customer(id, CUSTOMER_INCLUDE_WALLETS, Completion { response ->
            val fragment = currentFragment() ?: return@Completion
            if (response == null) {
                connectionFailed { loadCustomer(nfcTag, id) }
                return@Completion
            }
            val wallet = response.getWallet()
            if (wallet == null || wallet.availableBalance <= 0) {
                if (writeToTag(nfcTag, response, 0, null)) {
                    fragment.showPairingSuccess()
                }
            } else {
                downloadWallet(nfcTag, response, wallet.id)
            }
        })
    }

    private fun downloadWallet(nfcTag: NfcTag, customer: CustomerResponse, walletId: Long) {
        App.instance.externalApiManager.walletDownload(walletId, Completion { response ->
            currentFragment() ?: return@Completion
            val transaction = response?.data
            if (transaction == null) {
                connectionFailed { downloadWallet(nfcTag, customer, walletId) }
                return@Completion
            }
            if (writeToTag(nfcTag, customer, transaction.attributes?.amount ?: 0L, transaction.id)) {
                confirmWalletDownload(walletId, transaction.id)
            }
        })
    }

    private fun confirmWalletDownload(walletId: Long, transactionId: Long) {
        App.instance.externalApiManager.confirmWalletDownload(walletId, transactionId, Completion { response ->
            val fragment = currentFragment() ?: return@Completion
            if (response?.data == null) {
                connectionFailed { confirmWalletDownload(walletId, transactionId) }
                return@Completion
            }
            fragment.showPairingSuccess()
        })
    }

    /**
     * Puts the customer, and the downloaded credits with their transaction id, on a tag that holds
     * data; a tag known by its id only keeps nothing. On failure the staff is asked to tap again.
     *
     * @return whether the pairing can go on
     */
    private fun writeToTag(nfcTag: NfcTag, customer: CustomerResponse, amount: Long, transactionId: Long?): Boolean {
        return try {
            nfcTag.personalize()
            customer.data?.let {
                nfcTag.setCustomer(NfcCustomer(it.id, it.attributes.dob, it.attributes.name))
            }
            if (transactionId != null) {
                nfcTag.credits = nfcTag.credits + amount
                nfcTag.transactionId = TAG_TRANSACTION_ID_PREFIX + transactionId
            }
            true
        } catch (e: Exception) {
            Log.e("NFC-log", "writing to the tag failed", e)
            tapAgain()
            false
        }
    }

    private fun showProgress() {
        currentFragment()?.let {
            it.showPairingInProgressDialog(it.getString(R.string.pairing_ticket))
        }
    }

    private fun connectionFailed(retry: () -> Unit) {
        val fragment = currentFragment() ?: return
        fragment.dismissPairingInProgressDialog()
        fragment.showAlertInternetConnectionFailed(Runnable {
            showProgress()
            retry()
        }, Runnable { busy = false })
    }

    /**
     * The next tap starts over; it also closes the alert.
     */
    private fun tapAgain() {
        val fragment = currentFragment() ?: return
        fragment.dismissPairingInProgressDialog()
        busy = false
        fragment.showAlertOperationFailedTapNfcAgain(null)
    }

    /**
     * The fragment while it is on screen and this manager still pairs its ticket; null once the
     * pairing has moved on, was cancelled or the screen is gone.
     */
    private fun currentFragment(): PaymentCompletionFragment? {
        val fragment = fragmentWeak.get() ?: return null
        if (!fragment.isAdded) {
            return null
        }
        val activity = fragment.activity as? PaymentCompletionActivity
        return if (activity == null || activity.pairingManager === this) fragment else null
    }

    companion object {
        private const val SCANNING_MODE_WITH_CREDITS = "pair-nfc-with-credits"
        private const val CUSTOMER_INCLUDE_WALLETS = "wallets"

        /**
         * A transaction id on a tag starts with this; BaseNfcTagClassicEV1 reads back only such ids.
         */
        private const val TAG_TRANSACTION_ID_PREFIX = "0XrfZ2"
    }
}
