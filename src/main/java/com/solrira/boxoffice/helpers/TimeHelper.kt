/*
 * Static date helpers: day bounds computed with Calendar, and SimpleDateFormat renderings whose
 * time part follows the device's 12/24-hour setting.
 */
package com.solrira.boxoffice.helpers

import android.text.format.DateFormat
import com.solrira.boxoffice.App
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeHelper {

    companion object {
        /**
         * Picks the time pattern from the system 24-hour setting, e.g. 14:05 versus 02:05 PM, and
         * adds seconds only when asked.
         */
        private fun getTimeFormat(secondsIncluded: Boolean): String {
            return if (DateFormat.is24HourFormat(App.context))
                if (secondsIncluded) "HH:mm:ss" else "HH:mm"
            else
                if (secondsIncluded) "hh:mm:ss a" else "hh:mm a"
        }

        private fun getLocale(): Locale {
            return Locale.getDefault()
        }

        /**
         * Uses the default time zone and zeroes only the hour, minute and second; endOfDay mirrors
         * this with 23:59:59.
         */
        fun startOfDay(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            return calendar.time
        }

        fun endOfDay(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            return calendar.time
        }
        /**
         * Formats in UTC rather than the device zone; null input or any thrown error yields an
         * empty string.
         */
        fun dateTimeToString(date: Date?): String {
            if (date == null) return ""

            try {
                val timeZone = TimeZone.getTimeZone("UTC")
                val dateFormat =
                    SimpleDateFormat("EEE, MMM d " + getTimeFormat(false), getLocale())
                dateFormat.timeZone = timeZone
                return dateFormat.format(date)
            } catch (e: Throwable) {
                return ""
            }
        }

        /**
         * Unlike dateTimeToString, null gives null, the device zone is used, and the output has
         * the full month name and the year.
         */
        fun localDateTime(date: Date?): String? {
            if (date == null) return null

            return SimpleDateFormat(
                "d MMMM yyyy " + getTimeFormat(false),
                getLocale()
            ).format(
                date
            )
        }

        fun localDateTimeShort(date: Date?): String? {
            if (date == null) return null

            return SimpleDateFormat("dd.MM.yy " + getTimeFormat(false), getLocale()).format(date)
        }

        /**
         * Joins start and end with a hyphen; the end keeps its month and day only when it falls on
         * a different day, e.g. 19:00 - 21:30 for a same-day pair.
         */
        fun eventTimeDescription(start: Date?, end: Date?): String {
            try {
                val timeZone: TimeZone = TimeZone.getDefault()

                val startFormat =
                    SimpleDateFormat("EEE, MMM d " + getTimeFormat(false), Locale.getDefault())
                startFormat.timeZone = timeZone

                val startDate: String = startFormat.format(start)


                // Compares days as yyyyMMdd strings in a fixed English locale, so the check does
                // not depend on localized output.
                val predateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                val timePattern =
                    if (predateFormat.format(start) == predateFormat.format(end))
                        getTimeFormat(false)
                    else
                        "MMM d " + getTimeFormat(false)


                val finishFormat = SimpleDateFormat(timePattern, Locale.getDefault())
                startFormat.timeZone = timeZone

                val endDate = finishFormat.format(end)
                return "$startDate - $endDate"
            } catch (e: Exception) {
                return ""
            }
        }
    }
}
