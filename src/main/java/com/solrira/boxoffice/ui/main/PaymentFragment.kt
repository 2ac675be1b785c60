/*
 * Runs one card-present payment for the current basket on a Stripe Terminal reader. The backend
 * creates a payment intent, whose client secret is then used to retrieve the intent on the reader,
 * collect a card, and confirm it; when funds remain capturable, a second backend call captures
 * them. Each failure opens a retry/cancel dialog, and its retry re-enters the chain at the step
 * that fits that failure. The steps share uuid, basketId, paymentIntentStrong, collectTask and
 * backendRequestJob, and success hands off to sharedData.completePayment.
 */
package com.solrira.boxoffice.ui.main

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.solrira.boxoffice.App
import com.solrira.boxoffice.PaymentActivity
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.databinding.PaymentFragmentBinding
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference
import java.util.UUID

class PaymentFragment : Fragment() {

    companion object {
        fun newInstance() = PaymentFragment()
    }

    /**
     * Holds whichever backend call was started last, either intent creation or capture;
     * cancelPaymentFinalize cancels it.
     */
    var backendRequestJob: Job? = null
    /**
     * Set by collectPaymentMethod and never reset, so once a collection has started, cancelPayment
     * always tries to cancel it first.
     */
    var collectTask: Cancelable? = null
    /**
     * Last intent retrieved from the reader; retries after collect or confirm failures, and
     * cancellation, read it from here.
     */
    var paymentIntentStrong: PaymentIntent? = null

    /**
     * Assigned only in the successful createPaymentIntent response, just before
     * retrievePaymentIntent reads it.
     */
    private lateinit var paymentIntentClientSecret: String

    /**
     * Created on the first startPayment and kept for the fragment's lifetime, so every retry sends
     * the same id to the backend.
     */
    private var uuid: String? = null
    private var basketId: Long? = null

    private var _binding: PaymentFragmentBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = PaymentFragmentBinding.inflate(inflater, container, false)
        val root: LinearLayout = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Runs after onCreateView, so binding is valid when startPayment writes the status text.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? PaymentActivity)?.setFragmentWeak(WeakReference(this))

        val weakFragment = WeakReference(this)
        // Replaces any earlier app-wide handler; the weak reference lets the event holder stay
        // alive without keeping this fragment alive.
        App.instance.terminalEvents.onPaymentStatusChange = {
            weakFragment.get()?.onPaymentStatusChange(it)
        }

        startPayment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Posts to the UI thread before touching the view; statuses other than WAITING_FOR_INPUT and
     * PROCESSING leave the text unchanged.
     */
    fun onPaymentStatusChange(paymentStatus: PaymentStatus) {
        activity?.runOnUiThread {
            when (paymentStatus) {
                PaymentStatus.WAITING_FOR_INPUT -> {
                    binding.status.text = getString(R.string.insert_card)
                }
                PaymentStatus.PROCESSING -> {
                    binding.status.text = getString(R.string.processing)
                }
                else -> {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun startPayment() {
        Log.d("Terminal14", "start Payment")
        binding.status.text = getString(R.string.preparing_payment)
        // Re-read on every attempt; a missing basket ends the activity instead of showing a
        // dialog.
        basketId = App.instance.sharedData.basket?.id

        if (basketId == null) {
            Log.e("BASKET", "Basket id is null!!!")
            activity?.finish()
            return
        }

        // reuse the same id when the payment is retried
        uuid = uuid ?: UUID.randomUUID().toString()

        val terminalInteracEnabled = App.instance.preferences.terminalInteracEnabled

        // The response counts as usable only when publishableKey, clientSecret and
        // connectedStripeAccountId are all present, though only clientSecret and transactionId are
        // kept.
        backendRequestJob = App.instance.externalApiManager.createPaymentIntent(basketId!!,
                uuid!!, true, terminalInteracEnabled) { response ->

            val responseResult = response.body()

            // check if response was successful and has data
            if (response.isSuccessful && responseResult?.publishableKey != null &&
                    responseResult.clientSecret != null &&
                    responseResult.connectedStripeAccountId != null) {

                // get client secret for retrieving the payment intent
                paymentIntentClientSecret = responseResult.clientSecret
                App.instance.sharedData.transactionId = responseResult.transactionId
                retrievePaymentIntent()
            } else {
                //get response code from server
                val code = response.code()

                // For example, a 418 response shows the check-connection message, while a 500, or
                // a 200 without a clientSecret, shows the generic message; both retry the whole
                // startPayment.
                if (code == 418) {
                    paymentIntentCreationNoConnection()
                } else {
                    paymentIntentCreationServerError()
                }
            }
        }

    }

    private fun paymentIntentCreationServerError() {
        showAlert(getString(R.string.creating_payment_failed)) { startPayment() }
    }

    private fun paymentIntentCreationNoConnection() {
        showAlert(getString(R.string.creating_payment_failed_please_check_connection)) { startPayment() }
    }

    private fun retrievePaymentIntent() {
        Terminal.getInstance().retrievePaymentIntent(paymentIntentClientSecret, retrievePaymentCallback)
    }

    /**
     * On success, the intent is stored and collection starts on the UI thread; on failure, the
     * flow restarts from the backend request, reusing the same uuid.
     */
    private val retrievePaymentCallback = object : PaymentIntentCallback {

        override fun onSuccess(paymentIntent: PaymentIntent) {
            Log.e("Terminal14", "retrievePaymentCallback success")
            activity?.runOnUiThread {
                paymentIntentStrong = paymentIntent
                collectPaymentMethod(paymentIntent)
            }
        }

        override fun onFailure(e: TerminalException) {
            Log.e("Terminal14", "retrievePaymentCallback failure")
            activity?.runOnUiThread {
                showAlert(getString(R.string.payment_failed)) { startPayment() }
            }
        }
    }

    /**
     * A failed collection retries collection with the stored intent rather than creating a new
     * one.
     */
    private val collectPaymentMethodCallback by lazy {
        object : PaymentIntentCallback {
            override fun onFailure(e: TerminalException) {
                Log.d("Terminal14", "collectPaymentMethodCallback failure, message: ${e.errorMessage} ${e.errorCode}")
                activity?.runOnUiThread {
                    showAlert(getString(R.string.processing_payment_failed)) {
                        paymentIntentStrong?.let { collectPaymentMethod(it) }
                    }
                }
                e.printStackTrace()
            }

            override fun onSuccess(paymentIntent: PaymentIntent) {
                Log.d("Terminal14", "collectPaymentMethodCallback success")
                activity?.runOnUiThread {
                    processPayment(paymentIntent)
                }
            }
        }
    }

    /**
     * After confirmation, an intent with amountCapturable above zero (e.g. 1500) still needs a
     * backend capture, while zero means the payment is already complete.
     */
    private val processPaymentCallback by lazy {
        object : PaymentIntentCallback {
            override fun onSuccess(paymentIntent: PaymentIntent) {
                activity?.runOnUiThread {
                    Log.d("Terminal14", "processPaymentCallback success")
                    if (paymentIntent.amountCapturable > 0) {
                        // paymentIntent is an uncaptured PaymentIntent.
                        capturePayment(paymentIntent)
                    } else {
                        App.instance.sharedData.completePayment(activity as Activity, ExternalApiManager.cardPresent)
                    }
                }
            }

            override fun onFailure(e: TerminalException) {
                activity?.runOnUiThread {
                    Log.e("Terminal14", "processPaymentCallback failure, message: ${e.errorMessage}")
                    e.printStackTrace()
                    // The reader's error message is appended on a new line, and retry goes back to
                    // collection, not confirmation.
                    showAlert(getString(R.string.processing_payment_failed_sentence) + "\n" + e.errorMessage) {
                        paymentIntentStrong?.let { collectPaymentMethod(it) }
                    }
                }
            }
        }
    }

    /**
     * Keeps the returned Cancelable so cancelPayment can stop a collection that is still waiting
     * on the reader.
     */
    fun collectPaymentMethod(paymentIntent: PaymentIntent) {
        Log.e("Terminal14", "collectPaymentMethod")
        collectTask = Terminal.getInstance().collectPaymentMethod(paymentIntent, collectPaymentMethodCallback)
    }

    fun processPayment(paymentIntent: PaymentIntent) {
        Terminal.getInstance().confirmPaymentIntent(paymentIntent, processPaymentCallback)
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose; without an
     * activity, nothing is shown and onRetry never runs.
     */
    fun showAlert(message: String, onRetry: () -> Unit) {
        val builder = activity?.let { AlertDialog.Builder(it) } ?: return
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
                getString(R.string.try_again),
                DialogInterface.OnClickListener { dialog, _ ->
                    onRetry.invoke()
                    dialog.cancel()
                })
        // Cancel closes the dialog, cancels the payment, and only then finishes the activity
        // through the completion.
        builder.setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    cancelPayment {
                        activity?.finish()
                    }
                }) // The following code will define the Cancel button action.
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Asks the user first; only Yes calls cancelPayment with the caller's completion, and No just
     * closes the dialog.
     */
    fun cancelPaymentWithConfirmation(cancelCompletion: (() -> Unit)) {
        val builder = activity?.let { AlertDialog.Builder(it) } ?: return
        builder.setMessage(getString(R.string.do_you_want_to_cancel_payment))
        builder.setCancelable(false)
        builder.setPositiveButton(
                getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, _ ->
                    cancelPayment(cancelCompletion)
                    dialog.cancel()
                }) // The following code will define the behavior when pushing Yes.
        builder.setNegativeButton(R.string.no,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                }) // The following code will define the Cancel button action.
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Order: stop collection on the reader, then cancel the stored intent on the terminal, then
     * cancel the backend job and run the completion.
     */
    private fun cancelPayment(cancelCompletion: () -> Unit) {
        if (collectTask != null) {
            collectTask?.cancel(object : Callback {
                override fun onSuccess() {
                    paymentIntentStrong?.let { pi ->
                        Terminal.getInstance().cancelPaymentIntent(pi, cancelPaymentIntentCallback)
                        // Finalizing runs straight after the intent-cancel request, without
                        // waiting for cancelPaymentIntentCallback.
                        cancelPaymentFinalize(cancelCompletion)
                    }
                }

                override fun onFailure(e: TerminalException) {
                    // If the collection cancel fails, the intent is left alone, but the backend
                    // job is still cancelled and the completion still runs.
                    cancelPaymentFinalize(cancelCompletion)
                }
            })
        } else {
            cancelPaymentFinalize(cancelCompletion)
        }
    }

    /**
     * Cancels only the backend job stored last; a finished job is unaffected, and the completion
     * runs either way.
     */
    private fun cancelPaymentFinalize(cancelCompletion: () -> Unit) {
        backendRequestJob?.cancel()
        cancelCompletion.invoke()
    }

    //********************* Capture Payment ************************//
    fun capturePayment(paymentIntent: PaymentIntent) {
        // Local copy of the field, so the capture does not depend on later changes to it; without
        // a basket id, the capture is skipped.
        val basketId = basketId ?: return

        // The new capture job replaces the creation job in backendRequestJob, so a later cancel
        // targets the capture.
        backendRequestJob = App.instance.externalApiManager.capturePaymentIntent(basketId, paymentIntent.id!!) { response ->
            // check if response was successful
            if (response.isSuccessful) {
                App.instance.sharedData.completePayment(activity as Activity, ExternalApiManager.cardPresent)
            } else {
                // not successful
                showAlert(getString(R.string.capturing_payment_failed)) { capturePayment(paymentIntent) }
            }
        }
    }

    /**
     * Both results are ignored, so the outcome of cancelling the intent on the terminal is not
     * reported anywhere.
     */
    private val cancelPaymentIntentCallback by lazy {
        object : PaymentIntentCallback {
            override fun onSuccess(paymentIntent: PaymentIntent) {
            }

            override fun onFailure(e: TerminalException) {
            }
        }
    }
}
