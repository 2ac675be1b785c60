package com.solrira.boxoffice

import com.solrira.boxoffice.login.LogoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun signInOpensSplashThenListing() {
        val splash = Host.signIn()
        assertEquals(LogoActivity::class.java, splash.javaClass)
        Host.waitFor { splash.isFinishing }
        assertEquals(EventListingActivity::class.java, Host.next(splash).javaClass)
    }
}
