/*
 * Shows a branded splash screen. If automatic sign-in fails it opens LoginActivity; otherwise it
 * loads the splash logo. On each resume it paints the brand gradient and plays a short logo fade,
 * and the end of the fade opens EventListingActivity. The logo field is set in onCreate, which
 * must happen before onResume animates it.
 */
package com.solrira.boxoffice.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.solrira.boxoffice.App
import com.solrira.boxoffice.EventListingActivity
import com.solrira.boxoffice.R
import com.solrira.boxoffice.helpers.PicassoHelper

class LogoActivity : AppCompatActivity() {

    private lateinit var logo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)
        // Runs before setContentView, so a failed sign-in starts the login screen before any
        // layout is built, though onCreate still goes on to set the layout.
        switchToAnotherActivityIfNotLoggedIn()
        setContentView(R.layout.activity_logo)
        logo = findViewById(R.id.logo)

        supportActionBar?.hide()

        PicassoHelper.load(findViewById(R.id.logo), App.instance.branding.splashLogo)
    }

    private fun switchToAnotherActivityIfNotLoggedIn() {
        if (!App.instance.mainManager.autoSignInUser()) {
            // open login activity
            startActivity(Intent(this, LoginActivity::class.java), null)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // BOTTOM_TOP puts gradientBegin at the bottom edge and gradientEnd at the top.
        val myGrad = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(App.instance.branding.gradientBegin, App.instance.branding.gradientEnd)
        )
        findViewById<View>(R.id.background).background = myGrad

        animateLogo()
    }

    private fun animateLogo() {
        // In a sequential set each start delay counts from the end of the previous step: 100 ms
        // wait, 100 ms fade in, 400 ms hold, then 100 ms fade out, so the next screen opens about
        // 700 ms after the set starts.
        val fadeIn = ObjectAnimator.ofFloat(logo, View.ALPHA, 0f, 1f)
            .setDuration(100)
        fadeIn.startDelay = 100
        val fadeOut = ObjectAnimator.ofFloat(logo, View.ALPHA, 1f, 0f)
            .setDuration(100)
        fadeOut.startDelay = 400
        fadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animationCompleted()
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(fadeIn, fadeOut)
        animatorSet.start()
    }

    private fun animationCompleted() {
        // Finishing drops the splash from the back stack, so Back does not return to it.
        startActivity(Intent(this, EventListingActivity::class.java))
        finish()
    }
}
