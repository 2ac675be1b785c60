/*
 * Takes a card payment for the shared basket through Stripe. On creation the activity disables the
 * pay button, shows the basket total and asks the external API for a payment intent. Only when the
 * response carries a publishable key, a client secret and a connected account id does it set up
 * Stripe and enable the button. Tapping pay confirms the intent with the entered card, and the
 * result arrives through onActivityResult, which either completes the payment through the shared
 * data or restores the button and shows an alert. The lateinit Stripe fields are set only by a
 * successful intent response, so the button has to stay disabled until then.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.helpers.InactivityDetectingActivity
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardMultilineWidget

import java.lang.ref.WeakReference
import java.util.UUID

class ScanCreditCardActivity : InactivityDetectingActivity() {

    /**
     * stripe and the three string fields below are assigned only inside the successful
     * createPaymentIntent callback; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stripe: Stripe
    private lateinit var paymentIntentClientSecret: String
    private lateinit var publishableKey: String
    private lateinit var connectedStripeAccountId: String
    private lateinit var payButton : Button
    private lateinit var payButtonProgress : View
    private lateinit var totalLabel : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)
        setContentView(R.layout.activity_scan_credit_card)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        payButton = findViewById(R.id.payButton)
        totalLabel = findViewById(R.id.totalLabel)
        payButtonProgress = findViewById(R.id.payButtonProgress)
        startCheckout()
    }

    override fun onResume() {
        super.onResume()
        App.instance.sharedData.updateCustomerDetailsView(
            findViewById(R.id.customerName),
            findViewById(R.id.customerEmail))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the dialog inside runOnUiThread, so API callbacks can call this whatever thread they
     * run on. "Try again" reruns startCheckout and "Cancel" finishes the activity; with
     * allowToTryAgain false, Cancel is the only way out.
     */
    private fun displayAlert(activity: Activity, title: String?, message: String, allowToTryAgain: Boolean = true) {
        runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setMessage(message)
            if (title != null) {
                builder.setTitle(title)
            }
            if (allowToTryAgain) {
                builder.setPositiveButton(R.string.try_again) { _, _ -> startCheckout() }
            }
            builder.setNegativeButton(R.string.cancel) { _, _ -> finish() }
            builder.create().show()
        }
    }

    private fun startCheckout() {

        // Dimmed and disabled until a payment intent arrives, because the click handler reads the
        // lateinit stripe and client secret.
        payButton.alpha = 0.5f
        payButton.isEnabled = false

        // Set up the total label before checking out
        val basketId = App.instance.sharedData.basket?.id
        // With no basket id this returns before any listener is set, so the button stays dimmed
        // and disabled.
        if (basketId == null) {
            Log.e("BASKET", "Basket id is null")
            return
        }

        val txt = getString(R.string.total)
        // A missing basket total is shown as a price of 0.
        val total = App.instance.sharedData.formatPrice(
            App.instance.sharedData.basket?.total ?: 0L,
            App.instance.sharedData.basket?.currencyId)
        totalLabel.text = "$txt: $total"

        // Create a payment intent to get client and stripe secrets
        val deviceToken = UUID.randomUUID().toString()
        App.instance.externalApiManager.createPaymentIntent(basketId, deviceToken, false, false) { resp ->
            val pi = resp.body()
            // All three values must be non-null; a successful response missing any of them falls
            // to the last branch and shows the gateway alert with no retry.
            if (resp.isSuccessful && pi?.publishableKey != null && pi.clientSecret != null && pi.connectedStripeAccountId != null) {
                this.publishableKey = pi.publishableKey
                this.paymentIntentClientSecret = pi.clientSecret
                this.connectedStripeAccountId = pi.connectedStripeAccountId
                App.instance.sharedData.transactionId = pi.transactionId
                PaymentConfiguration.init(applicationContext, publishableKey, connectedStripeAccountId)
                stripe = Stripe(applicationContext, publishableKey, connectedStripeAccountId)
                payButton.alpha = 1.0f
                payButton.isEnabled = true
            } else if (resp.code() == 418) {
                displayAlert(this, "", getString(R.string.check_connection))
            } else {
                displayAlert(this, "", getString(R.string.make_sure_payment_gateway_is_configured), allowToTryAgain = false)
            }
        }

        // Collect card details
        // Each call replaces the previous listener, so retries never stack handlers.
        payButton.setOnClickListener {
            // The widget returns null when the card input is incomplete or invalid, and the tap
            // then does nothing.
            val params = findViewById<CardMultilineWidget>(R.id.cardInputWidget).paymentMethodCreateParams
            if (params != null) {
                val confirmParams = ConfirmPaymentIntentParams
                    .createWithPaymentMethodCreateParams(params, paymentIntentClientSecret)

                // Disables the button before confirming, so a second tap cannot confirm the same
                // intent twice.
                paymentInProgress(true)

                // Confirmation may open an authentication screen; the outcome is delivered to
                // onActivityResult.
                stripe.confirmPayment(this, confirmParams)
            }
        }
        payButton.text = getPayButtonText()
    }

    private fun getPayButtonText(): String {
        return getString(R.string.pay) + " " +
                App.instance.sharedData.formatPrice(App.instance.sharedData.basket?.total ?: 0L)
    }

    /**
     * true disables the button, blanks its text and shows the spinner; false re-enables it and
     * restores the "Pay" text.
     */
    internal fun paymentInProgress(value: Boolean) {
        payButton.isEnabled = !value
        payButton.text = if (value) "" else getPayButtonText()
        payButtonProgress.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    // Handle the result of stripe.confirmPayment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callbacks below act only if the activity is still reachable through this reference.
        val ref = WeakReference<ScanCreditCardActivity>(this)
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                val paymentIntent = result.intent
                val status = paymentIntent.status
                // Only Succeeded and RequiresPaymentMethod are handled; any other status leaves
                // the button disabled with the spinner showing.
                if (status == StripeIntent.Status.Succeeded) {
                    ref.get()?.paymentSucceeded()
                } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                    ref.get()?.let {
                        paymentInProgress(false)
                        // An intent with no last payment error shows an empty message under the
                        // failure title.
                        displayAlert(it, getString(R.string.payment_failed), paymentIntent.lastPaymentError?.message ?: "")
                    }
                }
            }

            // Errors restore the button and offer a retry alert with the exception message, or an
            // empty one.
            override fun onError(e: Exception) {
                ref.get()?.let {
                    paymentInProgress(false)
                    displayAlert(it, getString(R.string.payment_failed), e.message ?: "")
                }
            }
        })
    }

    /**
     * Hands completion to the shared data, flagged as a card-not-present payment.
     */
    fun paymentSucceeded() {
        App.instance.sharedData.completePayment(this, ExternalApiManager.cardNotPresent)
    }

}
