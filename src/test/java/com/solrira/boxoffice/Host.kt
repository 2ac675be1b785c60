package com.solrira.boxoffice

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Message
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.login.LoginActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStub

/**
 * The host's part, as Android does it: the content providers the manifest declares, the launcher
 * intent, and activities started from intents. Also the backend stand-in the app talks to.
 */
object Host {

    const val EMAIL = "boxoffice@harbourarts.test"
    const val PASSWORD = "tickets123"

    init {
        // Android's VM names itself Dalvik, and Retrofit reads that once to hand its callbacks to
        // the main thread, as the app expects.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        System.setProperty("java.vm.name", vm)
    }

    /**
     * One backend for the whole run, started on a free port before the app first reads its default
     * server, which the "boxoffice.server" setting points at it.
     */
    val server: String by lazy {
        System.getProperty("boxoffice.server") ?: BackendStub.start(0).baseUrl.also {
            System.setProperty("boxoffice.server", it)
        }
    }

    fun launch(): Activity {
        server
        dropEarlierAnswers()
        shadowOf(Looper.getMainLooper()).idle()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * A new process starts clean: waits until no call an earlier test made still runs, then drops
     * the answers those calls posted to the main looper, which would otherwise land on this test's
     * state.
     */
    private fun dropEarlierAnswers() {
        waitForCalls()
        val answers = mutableListOf<Message>()
        var message = ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")
        while (message != null) {
            val type = message.callback?.javaClass?.name ?: ""
            if (type.startsWith("retrofit2.") || type.startsWith("kotlinx.coroutines.")) answers += message
            message = ReflectionHelpers.getField<Message?>(message, "next")
        }
        answers.map { it.target to it.callback }.forEach { (target, callback) -> target.removeCallbacks(callback) }
    }

    /**
     * Waits until no call runs (OkHttp names a thread after the call it runs, and a coroutine
     * worker runs its task in runSafely); their answers are then waiting on the main looper.
     */
    fun waitForCalls() {
        val end = System.currentTimeMillis() + 10_000
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < end) {
            val running = Thread.getAllStackTraces().any { (thread, stack) ->
                thread.name.startsWith("OkHttp http") || stack.any { it.methodName == "runSafely" }
            }
            quiet = if (running) 0 else quiet + 1
            Thread.sleep(50)
        }
    }

    /**
     * Runs [block] with the app pointed at a relay that holds each request to the backend until
     * [block] ends, then passes it on; returns once the answers have landed, running the main
     * looper until no call runs and no answer waits on it (an answer may start another call, as a
     * failed coroutine's error answer does).
     */
    fun holdAnswers(block: () -> Unit) {
        val online = App.instance.externalApiManager
        val released = CountDownLatch(1)
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { relay ->
            thread(isDaemon = true) {
                while (true) {
                    val app = try { relay.accept() } catch (e: IOException) { break }
                    thread(isDaemon = true) {
                        released.await()
                        val backend = Socket("127.0.0.1", URI(server).port)
                        thread(isDaemon = true) { runCatching { backend.getInputStream().copyTo(app.getOutputStream()) } }
                        runCatching { app.getInputStream().copyTo(backend.getOutputStream()) }
                    }
                }
            }
            App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:${relay.localPort}/")
            try { block() } finally { App.instance.externalApiManager = online; released.countDown() }
            do {
                waitForCalls()
                val waiting = !shadowOf(Looper.getMainLooper()).isIdle
                shadowOf(Looper.getMainLooper()).idle()
            } while (waiting)
        }
    }

    /**
     * Runs [block] and returns what it left uncaught on other threads, as a coroutine's failure is,
     * which ends the app on Android.
     */
    fun uncaught(block: () -> Unit): List<Throwable> {
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try { block() } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
        return crashes
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).create()
        // Android goes straight to onDestroy for an activity that finishes in onCreate.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    /** Starts the activity that [from] started last. */
    fun next(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

    /**
     * Runs the main looper until [done] holds, while the backend answers on other threads; the
     * looper's clock moves on with the real one, so delayed work runs too, unless [clock] is false.
     */
    fun waitFor(seconds: Int = 10, clock: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (clock) 10 else 0))
            Thread.sleep(10)
        }
    }

    /** Signs in through the login screen as a user would and returns the screen it opens next. */
    fun signIn(email: String = EMAIL, password: String = PASSWORD): Activity {
        val login = next(launch()) as LoginActivity
        login.findViewById<android.widget.EditText>(R.id.email_field).setText(email)
        login.findViewById<android.widget.EditText>(R.id.pass_field).setText(password)
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return next(login)
    }

    /** Signs in and opens the listing, as the splash does once its animation ends. */
    fun openListing(email: String = EMAIL, password: String = PASSWORD): Activity {
        val splash = signIn(email, password)
        waitFor { splash.isFinishing }
        return next(splash)
    }
}
