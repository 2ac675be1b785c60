/*
 * Asks the external API for a version check and reacts to the reply. A failed check shows a dialog
 * whose OK button ends the process, and a passing reply that offers an update shows a plain
 * notice. Neither dialog can be cancelled with back or an outside touch, and nothing is shown when
 * the body is null.
 */
package com.solrira.boxoffice.apphealth

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.solrira.boxoffice.App
import com.solrira.boxoffice.BuildConfig
import com.solrira.boxoffice.R
import kotlin.system.exitProcess

class AppHealthChecker {

    /**
     * These labels are both the reason shown to the user and the key that showWarningAndKillApp
     * compares against versionCheck to choose its message.
     */
    private val appCheck = "APP CHECK"
    private val versionCheck = "VERSION CHECK"
    private val brandCheck = "BRAND CHECK"
    private val deviceCheck = "DEVICE CHECK"

    fun check(activity: Activity) {
        App.instance.externalApiManager.getVersionCheck(BuildConfig.RESELLER_ID) { body ->
            body?.let {
                it.apply {
                    // Inside apply, these names resolve to the receiver's flags, not to the label
                    // fields above. Only an explicit false fails, so a null flag passes.
                    if(appCheck == false || versionCheck == false || brandCheck == false || deviceCheck == false) {
                        val checks = listOf(appCheck, versionCheck, brandCheck, deviceCheck)
                        val checkNames = listOf(this@AppHealthChecker.appCheck, this@AppHealthChecker.versionCheck,
                                                        this@AppHealthChecker.brandCheck, this@AppHealthChecker.deviceCheck)
                        // Name of the first check that failed
                        val failedCheckName = checks.zip(checkNames).firstOrNull { it.first == false }?.second
                        // Example: if versionCheck and brandCheck are both false, the first in
                        // list order wins and gives "VERSION CHECK", so the update message is
                        // shown instead of the generic one.
                        showWarningAndKillApp(failedCheckName, activity)
                    }
                    else if (this.canUpdate == true) {
                        showUpdateAvailable(activity)
                    }
                }
            }
        }
    }

    private fun showUpdateAvailable(activity: Activity) {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setMessage(App.context.getString(R.string.newer_version_of_the_app_is_available))
                .setPositiveButton(App.context.getString(R.string.ok), null)

        val alert = dialogBuilder.create()
        alert.setCancelable(false)
        alert.show()
    }

    private fun showWarningAndKillApp(reason: String?, activity: Activity) {
        val dialogBuilder = AlertDialog.Builder(activity)
        val message = if(reason == versionCheck)
            App.context.getString(R.string.update_to_the_latest_version)
        else
            "${App.context.getString(R.string.app_can_no_longer_be_used)}\n${reason ?: ""}"
        dialogBuilder.setMessage(message)
                .setPositiveButton(App.context.getString(R.string.ok)) { _, _ -> killApp(activity) }

        val alert = dialogBuilder.create()
        alert.setCancelable(false)
        alert.show()
    }

    private fun killApp(activity: Activity) {
        activity.finish()
        exitProcess(0)
    }
}
