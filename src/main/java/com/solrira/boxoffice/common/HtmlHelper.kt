/*
 * Turns possibly null or malformed HTML into styled text, and falls back to empty text instead of
 * throwing.
 */
package com.solrira.boxoffice.common

import android.text.Spanned
import android.text.SpannedString
import androidx.core.text.HtmlCompat

class HtmlHelper {
    companion object {
        fun format(message: String?): Spanned {
            if (message == null) return SpannedString("")
            return try {
                // Compact mode separates block elements such as paragraphs, list items and
                // headings with one line break rather than a blank line.
                HtmlCompat.fromHtml(
                    message,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                            or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                            or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                            or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                            or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                            or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                )
            } catch (e: Throwable) {
                // Any parse failure yields empty text, so callers never see an exception.
                SpannedString("")
            }

        }
    }
}
