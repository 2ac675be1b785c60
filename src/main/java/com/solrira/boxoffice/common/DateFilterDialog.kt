/*
 * Calendar dialog that reports the picked day through onDateSelected when confirmed, or calls
 * onCancel when declined. Both buttons hide the dialog rather than dismissing it.
 */
package com.solrira.boxoffice.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.CalendarView
import com.solrira.boxoffice.R
import java.util.Calendar
import java.util.Date

class DateFilterDialog(context: Context): Dialog(context) {

    var onDateSelected: ((date: Date) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_date_filter)
        window?.setBackgroundDrawableResource(R.drawable.dialog_background_default)

        // Starts as the current moment, so confirming without touching the calendar reports now.
        var selectedDate: Date = Date()

        // Set a OnDateChangedListener to get the selected date
        findViewById<CalendarView>(R.id.datePicker).setOnDateChangeListener { view, year, month, dayOfMonth ->
            // Create a new Calendar instance with the selected date
            val selectedCalendar = Calendar.getInstance().apply {
                set(year, month, dayOfMonth)
            }

            // Calendar.getInstance keeps the current time of day, so only the date part reflects
            // the pick.
            selectedDate = selectedCalendar.time
        }

        findViewById<View>(R.id.positiveButton).setOnClickListener {
            onDateSelected?.invoke(selectedDate)
            hide()
        }
        findViewById<View>(R.id.negativeButton).setOnClickListener {
            onCancel?.invoke()
            hide()
        }

    }
}
