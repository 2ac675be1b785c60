/*
 * Completes the current basket's order with the server as soon as the fragment's activity is
 * created, then either steps the clerk through pairing each eligible ticket with an NFC card or
 * shows the order summary. Control runs from completeOrder to orderCompletionSuccess, which stores
 * the response. From there preparePairingTicket and preparePairingNextTicket walk
 * pairingTicketIndex through the filtered ticket list until showOrderConfirmationInfo takes over.
 * That method clears the pairing manager, optionally admits the order, prints in kiosk mode and
 * may schedule an automatic new sale. The public dialog methods serve the pairing steps, and
 * showPairingSuccess moves on to the next ticket.
 */
package com.solrira.boxoffice.payment.ui

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.TicketSelectionActivity
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.api.OrderCompletionItem
import com.solrira.boxoffice.api.OrderCompletionResponse
import com.solrira.boxoffice.common.SafeString
import com.solrira.boxoffice.databinding.PaymentCompletionFragmentBinding
import com.solrira.boxoffice.helpers.TimeHelper
import com.solrira.boxoffice.pairing.PairingManager
import com.solrira.boxoffice.payment.PaymentCompletionActivity

import java.lang.ref.WeakReference

import retrofit2.Response

class PaymentCompletionFragment : Fragment() {
    private var viewModel: PaymentCompletionViewModel? = null
    /**
     * Stays null until the server returns a successful body, so print and admitOrder do nothing
     * before then, and preparePairingTicket must not run earlier.
     */
    private var completionResponse: OrderCompletionResponse? = null
    private var _binding: PaymentCompletionFragmentBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, which is why asynchronous
     * callbacks check _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Index into the list from getTicketsForPairing, not into response.items; for example, with
     * items [paired ticket, merchandise, paired ticket] the filtered list has 2 entries, and the
     * index goes 0 then 1.
     */
    private var pairingTicketIndex: Int = 0
    /**
     * Kept equal to the activity's pairingManager through setPairingManager.
     */
    private var pairingManager: PairingManager? = null
    /**
     * Set only in kiosk mode by startPotentialAutoClose; both saleNext and onDestroyView clear its
     * pending callbacks.
     */
    private var closeHandler: Handler? = null

    /**
     * Holds only the most recently shown pairing progress dialog, which is the one
     * dismissPairingInProgressDialog closes.
     */
    protected var progressDialog: ProgressDialog? = null
    /**
     * Weak so that holding the reference does not keep a closed dialog alive; hideNfcTapAgainAlert
     * checks it before dismissing.
     */
    private var nfcTapAgainAlert = WeakReference<AlertDialog>(null)

    companion object {
        fun newInstance() = PaymentCompletionFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = PaymentCompletionFragmentBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(PaymentCompletionViewModel::class.java)

        // Only the progress bar is visible until the completion callback chooses between the
        // pairing panel and the summary.
        binding.paymentCompletion.visibility = View.GONE
        binding.pairingView.visibility = View.GONE
        completeOrder()

        binding.printButton.setOnClickListener { print() }
        // Shown if the signed-in user has either cash drawer permission; with no signed-in user
        // both checks are null and the button is hidden.
        binding.cashDrawerButton.visibility = if (
                App.instance.mainManager.userManager.currentlySignedInUser()?.permissions?.cashDrawerNoSale == true
                || App.instance.mainManager.userManager.currentlySignedInUser()?.permissions?.cashDrawerCardSale == true
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.cashDrawerButton.setOnClickListener { openCashDrawer() }
        binding.buyMoreButton.setOnClickListener { saleNext(false) }
        // Buy-more keeps the customer (saleNext(false)) and so only appears when a customer name
        // was entered, while sell always starts over for a new customer.
        binding.buyMoreButton.visibility = if (App.instance.sharedData.customerName?.isNotEmpty() == true) View.VISIBLE else View.GONE
        binding.sellButton.setOnClickListener { saleNext(true) }
        binding.admitButton.visibility = if (App.instance.preferences.isAdmitOrderButtonEnabled) View.VISIBLE else View.GONE
        binding.admitButton.setOnClickListener { showAdmitOrderDialog() }
        // The spacer is only needed when both the admit and print buttons are visible; print
        // visibility is not changed here, so it comes from the layout.
        binding.admitAndPrintMargin.visibility = if (binding.admitButton.visibility == View.VISIBLE && binding.printButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        binding.cancelPairingButton.setOnClickListener { cancelPairingShowConfirmation() }
        binding.pairingNextTicketButton.setOnClickListener { skipPairingTicketConfirmation() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the late network callbacks see that the screen is gone.
        _binding = null
        // The kiosk auto-close must not start a sale from a closed screen.
        closeHandler?.removeCallbacksAndMessages(null)
    }

    private fun openCashDrawer() {
        App.instance.printer.openCashDrawer(activity)
    }

    /**
     * Cancelling the pending auto-close first keeps the kiosk timer and a manual tap from both
     * starting a sale.
     */
    private fun saleNext(newCustomer: Boolean) {
        closeHandler?.removeCallbacksAndMessages(null)

        if (App.instance.mainManager.kioskMode) {
            App.instance.kioskNewSale(activity)
        } else {
            App.instance.sharedData.resetOrder(newCustomer)
            val intent = Intent(activity, TicketSelectionActivity::class.java)
            // CLEAR_TOP brings an existing TicketSelectionActivity forward and closes the
            // activities above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity?.startActivity(intent)
        }
    }

    private fun print() {
        // Does nothing until an order completion has succeeded.
        completionResponse?.let { App.instance.printer.printOrder(it) }
    }

    private fun showAdmitOrderDialog() {
        // Returns without a dialog when the fragment is detached.
        val builder = AlertDialog.Builder(activity ?: return).setMessage(getString(R.string.admit_all_tickets_confirmation))
                .setPositiveButton(getString(R.string.admit)) { _, _ -> admitOrder() }
                .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        builder.create().show()
    }

    private fun admitOrder() {
        // Needs the completed order's id, so it is a no-op before success; it is reached from the
        // admit button and from the auto-admit preference.
        completionResponse?.id?.let {
            App.instance.externalApiManager.admitTickets(it) { response ->
                // Dropped once the screen is closed.
                if (_binding == null) return@admitTickets
                if (response.isSuccessful) {
                    ticketAdmitSuccess()
                } else {
                    ticketAdmitFailure(response.code())
                }
            }
        }
    }

    private fun ticketAdmitFailure(code: Int) {
        Toast.makeText(activity, getString(R.string.checking_in_failed_check_connection), Toast.LENGTH_SHORT).show()
    }

    private fun ticketAdmitSuccess() {
        Toast.makeText(activity, getString(R.string.tickets_checked_in), Toast.LENGTH_SHORT).show()
        // Disabling and dimming the button stops the same order being admitted again from this
        // screen.
        binding.admitButton.isEnabled = false
        binding.admitButton.alpha = 0.5f
    }

    private fun completeOrder() {
        // The payment method falls back to the cash constant when none was chosen; the basket id
        // is passed as is, even when null.
        App.instance.externalApiManager.ordersComplete(App.instance.sharedData.basket?.id, App.instance.sharedData.paymentMethod
                ?: ExternalApiManager.cash, App.instance.sharedData.customerEmail, App.instance.sharedData.customerName) { response ->
            if (response.isSuccessful) {
                // A successful status with no body is handled like a failed request and gets the
                // same retry dialog.
                response.body()?.let {
                    orderCompletionSuccess(it)
                } ?: orderCompletionFailure(response)
            } else {
                orderCompletionFailure(response)
            }
        }
    }

    private fun orderCompletionFailure(response: Response<OrderCompletionResponse>) {
        // A 418 status is the case this code treats as a timeout and gets the connection-check
        // message; every other failure gets the generic text.
        val isTimeout = (response.code() == 418)

        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(if (isTimeout) getString(R.string.order_completion_failed_check_connection) else "Order completion failed")
            // Not cancelable, so the clerk must either retry, which sends a fresh completeOrder
            // request, or cancel, which finishes the activity.
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.try_again)) { dialog, _ ->
                dialog.cancel()
                completeOrder()
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
                activity?.finish()
            }
            val alert = builder.create()
            alert.show()
        }
    }

    private fun orderCompletionSuccess(response: OrderCompletionResponse) {
        // Nothing to show once the screen is closed.
        if (_binding == null) return
        binding.progressBar.visibility = View.GONE
        this.completionResponse = response
        // Pairing starts only when the preference is on and at least one item qualifies; the
        // non-null assertion holds because the field was just assigned.
        val hasTicketsToBePaired = App.instance.preferences.isNfcPairingEnabled && getTicketsForPairing(completionResponse !!).isNotEmpty()
        if (hasTicketsToBePaired) {
            preparePairingTicket()
        } else {
            showOrderConfirmationInfo()
        }
    }

    private fun showOrderConfirmationInfo() {
        // Dropping the pairing manager from both fragment and activity stops further pairing work
        // for this order once the summary shows.
        setPairingManager(null)
        binding.pairingView.visibility = View.GONE

        // The summary is filled only when a response exists, but auto-admit, printing and
        // auto-close below run in either case.
        completionResponse?.let {
            binding.paymentCompletion.visibility = View.VISIBLE

            binding.confirmationNumberLabel.text = it.reference

            val nameWithResponse = getCustomerNameWithResponse(it)
            val emailWithResponse = getCustomerEmailWithResponse(it)
            val orderDetailsTitle = getString(R.string.total_paid)
            val total = App.instance.sharedData.basketTotalWithCurrency()
            val changeWithCurrency = App.instance.sharedData.changeWithCurrencyOptional()
            var change = ""
            // The change line stays empty unless shared data reports a change amount.
            changeWithCurrency?.let {
                change = getString(R.string.change) + " " + it
            }
            // With a customer name and no email the text has three lines: the server's customer
            // name, the total-paid title with the basket total, then the change line, which is
            // empty when there is no change.
            binding.orderDetailsLabel.text = "${nameWithResponse?.let {"$it\n"} ?: ""}${emailWithResponse?.let {"$it\n"} ?: ""}$orderDetailsTitle $total\n$change"
        }

        if (App.instance.preferences.isAdmitOrderAutoEnabled) {
            admitOrder()
        }

        printTicketsIfInKioskMode()
        // Runs after printing so a kiosk sale is printed before the 4-second reset is scheduled.
        startPotentialAutoClose()
    }

    private fun printTicketsIfInKioskMode() {
        if (App.instance.mainManager.kioskMode) {
            print()
        }
    }

    private fun cancelPairingShowConfirmation() {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(this.getString(R.string.sure_about_skipping_pairing_tickets))
            builder.setCancelable(false)
            builder.setPositiveButton(this.getString(R.string.yes)) { dialog, _ ->
                dialog.cancel()
                // Skipping the rest jumps straight to the summary without touching
                // pairingTicketIndex.
                showOrderConfirmationInfo()
            }
            builder.setNegativeButton(this.getString(R.string.no)) { dialog, _ ->
                dialog.cancel()
            }
            val alert = builder.create()
            alert.show()
        }
    }

    private fun skipPairingTicketConfirmation() {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(this.getString(R.string.sure_about_skipping_pairing_ticket))
            builder.setCancelable(false)
            builder.setPositiveButton(this.getString(R.string.yes)) { dialog, _ ->
                dialog.cancel()
                // Skips only the current ticket; the next one, if any, is prepared.
                preparePairingNextTicket()
            }
            builder.setNegativeButton(this.getString(R.string.no)) { dialog, _ ->
                dialog.cancel()
            }
            val alert = builder.create()
            alert.show()
        }
    }

    private fun preparePairingNextTicket() {
        // Example: with 3 tickets and the index at 2, it becomes 3, 3 < 3 fails and the summary
        // shows; with no response the bound is 0, so the summary always shows.
        pairingTicketIndex++

        if (pairingTicketIndex < (completionResponse?.let { getTicketsForPairing(it).size } ?: 0)) {
            preparePairingTicket()
        } else {
            showOrderConfirmationInfo()
        }
    }

    private fun getTicketsForPairing(response: OrderCompletionResponse): List<OrderCompletionItem> {
        // An item qualifies only when both its type and its NFC scanning mode match, so a ticket
        // with another scanning mode is never paired.
        return response.items.filter {
            (it.itemType == "ticket" || it.itemType == "season_ticket")
                    && (it.scanningMode == "pair-nfc-no-credits" || it.scanningMode == "pair-nfc-with-credits")
        }
    }

    private fun preparePairingTicket() {
        // Precondition: completionResponse is set and pairingTicketIndex is within the filtered
        // list; orderCompletionSuccess checks that the list is not empty and
        // preparePairingNextTicket checks the bound.
        val tickets = getTicketsForPairing(completionResponse !!)
        val ticket = tickets[pairingTicketIndex]
        // A new PairingManager per ticket replaces the previous one in both the fragment and the
        // activity.
        setPairingManager(PairingManager(this, ticket.eventId, ticket.barcode, ticket.customerId, ticket.customerName, ticket.scanningMode))

        binding.pairingView.visibility = View.VISIBLE
        // The counter is 1-based, so index 0 of 3 tickets shows "1/3".
        binding.pairingTitle.text = "${getString(R.string.pairing_ticket)} ${String.format("%d/%d", pairingTicketIndex + 1, tickets.size)}"
        binding.ticketEventNameLabel.text = ticket.eventName
        binding.ticketDetailsLabel.text = "${TimeHelper.eventTimeDescription(ticket.eventStartDate, ticket.eventEndDate)}\n${ticket.ticketName}"
    }

    private fun setPairingManager(pairingManager: PairingManager?) {
        // Mirrored only when the host is a PaymentCompletionActivity; any other host leaves just
        // the fragment field set.
        this.pairingManager = pairingManager
        (activity as? PaymentCompletionActivity)?.pairingManager = pairingManager
    }

    private fun startPotentialAutoClose() {
        if (App.instance.mainManager.kioskMode) {
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // because this runs from UI callbacks.
            val handler = Handler()
            closeHandler = handler
            // After 4000 ms, that is 4 seconds, a sale for a new customer starts, unless saleNext
            // or onDestroyView removed the callback first.
            handler.postDelayed({ saleNext(true) }, 4000)
        }
    }

    /**
     * The server's name is shown only if a name was entered locally; otherwise null drops the line
     * even if the response carries a name.
     */
    private fun getCustomerNameWithResponse(response: OrderCompletionResponse): String? {
        val customerName =  App.instance.sharedData.customerName
        return if (customerName?.isNotEmpty() == true) {
            response.customerName
        } else {
            null
        }
    }

    /**
     * Same rule as the name: the server's email is shown only when an email was entered for this
     * order.
     */
    private fun getCustomerEmailWithResponse(response: OrderCompletionResponse): String? {
        val customerEmail = App.instance.sharedData.customerEmail
        return if (customerEmail?.isNotEmpty() == true) {
            response.customerEmail
        } else {
            null
        }
    }

    fun hideNfcTapAgainAlert() {
        // The reference may already be cleared, and dismissing is skipped when the dialog is gone
        // or hidden.
        if (nfcTapAgainAlert.get()?.isShowing == true) {
            nfcTapAgainAlert.get()?.dismiss()
        }
    }

    fun showPairingInProgressDialog(message : String?) {
        // Storing only the latest dialog means dismissPairingInProgressDialog closes that one.
        progressDialog = ProgressDialog.show(activity, "", message)
    }

    /**
     * The alert cannot be cancelled, so completion runs only through OK; when the fragment is
     * detached nothing shows and completion never runs.
     */
    fun showAlert(description: String?, completion : Runnable?) {
        val activity = activity ?: return

        val onClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                completion?.run()
            }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(description)
            .setPositiveButton(App.context.getString(R.string.ok), onClickListener)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Exactly one of pair or cancel runs, depending on the button tapped, since the dialog cannot
     * be dismissed otherwise.
     */
    fun confirmPairingAgain(pair : Runnable, cancel : Runnable) {
        val activity = activity ?: return

        val message = getString(R.string.pair_again)

        val onClickListenerOk =
            DialogInterface.OnClickListener { dialog, which ->
                pair.run()
            }

        val onClickListenerCancel =
            DialogInterface.OnClickListener { dialog, which ->
                cancel.run()
            }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setPositiveButton(App.context.getString(R.string.ok), onClickListenerOk)
            .setNegativeButton(R.string.cancel, onClickListenerCancel)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    fun showAlertInvalidBarcode(completion : Runnable?) {
        showAlert(getString(R.string.ticket_is_invalid), completion)
    }

    fun dismissPairingInProgressDialog() {
        progressDialog?.dismiss()
    }

    fun showPairingSuccess() {
        // The progress dialog is closed before the success alert, and OK then advances to the next
        // ticket or to the summary.
        dismissPairingInProgressDialog()
        showAlert(getString(R.string.pairing_ticket_succeeded)){
            preparePairingNextTicket()
        }
    }

    /**
     * Has only a Cancel button, whose tap runs completion; closing it through hideNfcTapAgainAlert
     * does not trigger that listener.
     */
    fun showAlertOperationFailedTapNfcAgain(completion : Runnable?) {
        val activity = activity ?: return

        val onClickListener =
                DialogInterface.OnClickListener { dialog, which ->
                    completion?.run()
                }
        val message = App.context.getString(R.string.operation_failed_when_pairing)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
                .setNegativeButton(App.context.getString(R.string.cancel), onClickListener)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        nfcTapAgainAlert = WeakReference(alertDialog)
        alertDialog.show()
    }

    fun shouldOverridePreviousCustomer(name : String?, credits : Double, newName : String?, continueRunnable : Runnable, cancelRunnable : Runnable) {
        val format = getString(R.string.override_previous_customer)
        // The override message is filled with the previous name, the credits and the new name, in
        // that order.
        val message = SafeString.format(format, name, credits, newName)

        showAlertWithTwoChoices(message, continueRunnable, cancelRunnable)
    }

    fun showAlertInternetConnectionFailed(retryRunnable : Runnable, cancelRunnable : Runnable) {
        val message = getString(R.string.make_sure_you_have_internet_and_tap_retry)
        // Uses Retry and Cancel titles instead of the default OK and Cancel.
        showAlertWithTwoChoices(message, retryRunnable, cancelRunnable, App.context.getString(R.string.retry), App.context.getString(R.string.cancel))
    }

    protected fun showAlertWithTwoChoices(message : String?, continueRunnable : Runnable, cancelRunnable : Runnable) {
        showAlertWithTwoChoices(message, continueRunnable, cancelRunnable, getString(R.string.ok), getString(R.string.cancel))
    }

    /**
     * A null title falls back to OK or Cancel; the dialog cannot be cancelled, so one of the two
     * runnables always runs when a button is tapped.
     */
    protected fun showAlertWithTwoChoices(message : String?, continueRunnable : Runnable, cancelRunnable : Runnable, continueButtonTitle : String?, cancelButtonTitle : String?) {
        val activity = activity ?: return

        val onClickListenerOk =
                DialogInterface.OnClickListener { dialog, which ->
                    continueRunnable.run()
                }

        val onClickListenerCancel =
                DialogInterface.OnClickListener { dialog, which ->
                    cancelRunnable.run()
                }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
                .setPositiveButton(continueButtonTitle ?: getString(R.string.ok), onClickListenerOk)
                .setNegativeButton(cancelButtonTitle ?: getString(R.string.cancel), onClickListenerCancel)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    fun confirmPairingAgainWithCredits(confirmRunnable : Runnable, cancelRunnable : Runnable, sameNfcCard: Boolean) {
        val activity = activity ?: return

        // sameNfcCard picks the message variant; the buttons and callbacks are the same as in
        // confirmPairingAgain.
        val message = getString(if (sameNfcCard) R.string.pair_again_same_nfc_card else R.string.pair_again)

        val onClickListenerOk =
            DialogInterface.OnClickListener { dialog, which ->
                confirmRunnable.run()
            }

        val onClickListenerCancel =
                DialogInterface.OnClickListener { dialog, which ->
                    cancelRunnable.run()
                }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setPositiveButton(App.context.getString(R.string.ok), onClickListenerOk)
            .setNegativeButton(R.string.cancel, onClickListenerCancel)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
