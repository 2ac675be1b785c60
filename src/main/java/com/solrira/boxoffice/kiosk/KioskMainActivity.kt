/*
 * Kiosk start screen showing the branded logo, a gradient background and a buy-tickets button that
 * opens the event listing. Back presses are ignored. Three taps on the close view open a password
 * dialog, and only a password accepted by the main manager's stopKioskMode finishes the screen.
 */
package com.solrira.boxoffice.kiosk

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App
import com.solrira.boxoffice.EventListingActivity
import com.solrira.boxoffice.R
import com.solrira.boxoffice.helpers.PicassoHelper

class KioskMainActivity : AppCompatActivity() {
    private lateinit var background: View
    /**
     * Counts taps on the close view; it resets to zero on reaching three and on every resume, so
     * all three taps must land within one visible session.
     */
    var closeCounter = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.activity_kiosk_main)
        background = findViewById(R.id.background)
        supportActionBar?.hide()

        PicassoHelper.load(
            findViewById<ImageView>(R.id.logo),
            App.instance.branding.splashLogo
        )

        findViewById<View>(R.id.buyTicketsButton).setOnClickListener { startTicketSale() }
        findViewById<Button>(R.id.buyTicketsButton).setTextColor(App.instance.branding.primaryColor)

        findViewById<View>(R.id.closeView).setOnClickListener {
            closeCounter++
            if (closeCounter == 3) {
                closeCounter = 0
                showDialogToClose()
            }
        }


    }

    private fun showDialogToClose() {
        val alert: AlertDialog.Builder = AlertDialog.Builder(this)
        alert.setMessage(resources.getString(R.string.enter_password_to_close_kiosk))

        // The field is wrapped in a LinearLayout so that LinearLayout.LayoutParams with
        // margin2AndHalf side margins can be applied to it.
        val codeLayout = LinearLayout(this)
        val codeView = EditText(this)
        with(codeView) {
            setText("")
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            val dim = resources.getDimensionPixelOffset(R.dimen.margin2AndHalf)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(
                dim,
                0,
                dim,
                0
            )
            layoutParams = params
        }

        codeLayout.addView(codeView)
        alert.setView(codeLayout)

        // Both buttons get null listeners here, and the positive listener is replaced after
        // show(). A wrong password then shows a toast while the dialog stays open, because the
        // builder's own button handling would dismiss it.
        alert.setPositiveButton(getString(R.string.close_kiosk_mode), null)
        alert.setNegativeButton(getString(R.string.cancel), null)

        val dialog = alert.show()
        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            val password = codeView.text.toString()
            if (!App.instance.mainManager.stopKioskMode(password)) {
                Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show()
            } else {
                finish()
            }
        }


        // After 200 ms, a synthetic down/up touch at the field's top-left corner is dispatched,
        // acting as a tap on the password field.
        Handler().postDelayed({
            codeView.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0f,
                    0f,
                    0
                )
            )
            codeView.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f,
                    0f,
                    0
                )
            )
        }, 200)
    }

    /**
     * Since super is not called, the back key does not finish this screen.
     */
    override fun onBackPressed() {
        //do nothing
    }

    override fun onResume() {
        super.onResume()
        closeCounter = 0
        // The gradient is rebuilt from the current branding colors on every resume.
        background.background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(App.instance.branding.gradientBegin,
                App.instance.branding.gradientEnd)
        )
    }

    /**
     * Launches the event listing on top; this screen is not finished and stays in the back stack.
     */
    private fun startTicketSale() {
        startActivity(Intent(this, EventListingActivity::class.java))
    }
}
