/*
 * Turns a completed order into printed tickets and an optional receipt on a Sunmi device, and
 * opens its cash drawer, all through the `SunmiPrintHelper` singleton. Creating an instance
 * initialises the printer. Each print method sends text, alignment and QR commands in a fixed
 * order. Alignment stays in effect between calls, so each method sets its own before printing.
 * `printOrder` drives the whole job: it prints tickets first, then the receipt if enabled, and
 * cuts paper according to the app preferences. For printing it goes through `App.instance.printer`
 * rather than `this`, while cutting uses this object's `cutPaper`.
 */
package com.solrira.boxoffice.common

import android.app.Activity
import android.widget.Toast

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.OrderCompletionResponse
import com.solrira.boxoffice.helpers.TimeHelper
import com.solrira.boxoffice.helpers.sunmi.CashDrawerOperationResult
import com.solrira.boxoffice.helpers.sunmi.SunmiPrintHelper

class SunmiPrinter {
    val newLine = "\n"

    /**
     * Font sizes are passed straight to `printText`; line breaks are sent as separate text chunks
     * at one of these sizes.
     */
    val smallSize = 28f
    val largeSize = 32f

    /**
     * Both values are passed unchanged to `printQr` for every ticket code.
     */
    val qrErrorLevel = 3
    val qrSize = 10

    /**
     * Alignment codes handed to `setAlign`.
     */
    private val alignCenter = 1
    private val alignRight = 2
    private val alignLeft = 0

    init {
        SunmiPrintHelper.getInstance().initPrinter()
    }

    fun isAvailable(): Boolean {
        return SunmiPrintHelper.getInstance().isAvailable
    }

    private fun cutPaper() {
        SunmiPrintHelper.getInstance().cutPaper()
    }

    /**
     * Prints a leading blank line, the centred order reference in the large size, then the centred
     * date in the small size, followed by two blank lines that separate the header from the items.
     */
    fun printReceiptHeader(reference: String, date: String) {
        SunmiPrintHelper.getInstance().printText(newLine, largeSize, false, false)
        SunmiPrintHelper.getInstance().setAlign(alignCenter)
        SunmiPrintHelper.getInstance().printText("${App.context.getString( R.string.order_ref )}: $reference", largeSize, false, false)
        SunmiPrintHelper.getInstance().printText(newLine, smallSize, false, false)
        SunmiPrintHelper.getInstance().setAlign(alignCenter)
        SunmiPrintHelper.getInstance().printText(date, smallSize, false, false)
        SunmiPrintHelper.getInstance().printText("$newLine$newLine", smallSize, false, false)
    }

    /**
     * A non-null event name is prefixed with a trailing space; for example, "Gala" and "Adult"
     * print as "Gala Adult". The next line holds the right-aligned "barcode price".
     */
    fun printReceiptItem(eventName: String?, itemName: String, price: String, barcode: String) {
        SunmiPrintHelper.getInstance().setAlign(alignLeft)
        SunmiPrintHelper.getInstance().printText("${if (eventName != null) "$eventName " else ""}$itemName", smallSize, false, false)
        SunmiPrintHelper.getInstance().printText(newLine, smallSize, false, false)
        SunmiPrintHelper.getInstance().setAlign(alignRight)
        SunmiPrintHelper.getInstance().printText("$barcode $price", smallSize, false, false)
        SunmiPrintHelper.getInstance().printText(newLine, smallSize, false, false)
    }

    /**
     * Net, tax and total each print right-aligned in the large size, and only the total line
     * passes true as the third `printText` flag; blank feed lines follow.
     */
    fun printReceiptFooter(total: String, totalExTax: String, tax: String) {
        SunmiPrintHelper.getInstance().printText("$newLine$newLine", smallSize, false, false)
        SunmiPrintHelper.getInstance().setAlign(alignRight)
        SunmiPrintHelper.getInstance().printText("${App.context.getString( R.string.net )} $totalExTax", largeSize, false, false)
        SunmiPrintHelper.getInstance().printText(newLine, smallSize, false, false)
        SunmiPrintHelper.getInstance().printText("${App.context.getString( R.string.tax )} $tax", largeSize, false, false)
        SunmiPrintHelper.getInstance().printText(newLine, smallSize, false, false)
        SunmiPrintHelper.getInstance().printText("${App.context.getString( R.string.total )} $total", largeSize, true, false)
        printSpaceForRippingPaper()
    }

    /**
     * The seat and customer lines are skipped when their value is null or empty. The QR code is
     * centred and followed by its value as plain text.
     */
    fun printTicket(eventName: String, eventInfo: String, ticketType: String, price: String,
                    customerName: String?, fullSpaceName: String?, qrValue: String) {
        SunmiPrintHelper.getInstance().setAlign(alignCenter)
        SunmiPrintHelper.getInstance().printText("$newLine$eventName$newLine", largeSize, false, false)
        SunmiPrintHelper.getInstance().setAlign(alignLeft)
        SunmiPrintHelper.getInstance().printText("$eventInfo$newLine", smallSize, false, false)

        SunmiPrintHelper.getInstance().printText("$ticketType $price$newLine", smallSize, false, false)
        if (fullSpaceName != null && fullSpaceName.isNotEmpty()) {
            SunmiPrintHelper.getInstance().printText("${App.instance.getString( R.string.seat_colon )} $fullSpaceName$newLine", smallSize, false, false)
        }
        if (customerName != null && customerName.isNotEmpty()) {
            SunmiPrintHelper.getInstance().printText("$customerName$newLine", smallSize, false, false)
        }

        SunmiPrintHelper.getInstance().setAlign(alignCenter)

        SunmiPrintHelper.getInstance().printText(newLine, largeSize, false, false)
        SunmiPrintHelper.getInstance().printQr(qrValue, qrSize, qrErrorLevel)

        SunmiPrintHelper.getInstance().printText("$newLine$qrValue", largeSize, false, false)

        printSpaceForRippingPaper()
    }

    fun printOrder(order: OrderCompletionResponse) {
        // Items whose `itemType` is not ticket, season_ticket or product get no ticket, but they
        // still appear on the receipt.
        for (item in order.items) {
            // An exception on one item skips only that item; the loop goes on with the rest.
            try {
                if (item.itemType == "ticket" || item.itemType == "season_ticket" || item.itemType == "product") {
                    App.instance.printer.printTicket(
                            eventName = item.eventName ?: item.source?.name ?: "",
                            eventInfo = "${item.venue?.name ?: ""}\n${TimeHelper.eventTimeDescription(item.eventStartDate, item.eventEndDate)}",
                            ticketType = item.ticketName ?: item.itemName ?: "",
                            price = App.instance.sharedData.formatPrice(item.price, order.currencyId),
                            customerName = if (item.customerDetailsUnknown == true) null else item.customerName,
                            fullSpaceName = item.fullSpaceName,
                            qrValue = item.barcode
                    )
                    // With per-ticket cutting on, each printed ticket is cut off right away.
                    if (App.instance.preferences.isCuttingPaperAfterEachTicketEnabled) {
                        cutPaper()
                    }
                }
            } catch (ex: Exception) {

            }
        }

        // The receipt lists every item, whatever its type, with per-item failures skipped as
        // above.
        if (App.instance.preferences.printReceiptEnabled) {
            App.instance.printer.printReceiptHeader(
                    reference = order.reference,
                    date = TimeHelper.localDateTime(order.date) ?: ""
            )
            for (item in order.items) {
                try {
                    App.instance.printer.printReceiptItem(
                            eventName = item.eventName,
                            itemName = item.ticketName ?: item.itemName ?: "",
                            price = App.instance.sharedData.formatPrice(item.price, order.currencyId),
                            barcode = item.barcode
                    )
                } catch (ex: Exception) {
                }
            }
            App.instance.printer.printReceiptFooter(
                    total = App.instance.sharedData.formatPrice(order.total, order.currencyId),
                    totalExTax = App.instance.sharedData.formatPrice(order.totalExTax, order.currencyId),
                    tax = App.instance.sharedData.formatPrice(order.tax, order.currencyId)
            )
            // After a receipt, either cutting preference causes one cut, so the receipt is
            // separated whichever mode is on.
            if (App.instance.preferences.isCuttingPaperAfterEachTicketEnabled || App.instance.preferences.isCuttingPaperAfterOrderEnabled) {
                cutPaper()
            }
        } else if (!App.instance.preferences.isCuttingPaperAfterEachTicketEnabled && App.instance.preferences.isCuttingPaperAfterOrderEnabled) {
            cutPaper()
        }
    }

    /**
     * Feeds eight blank lines in the large size after a ticket or the receipt footer.
     */
    private fun printSpaceForRippingPaper() {
        for (i in 1..8) {
            SunmiPrintHelper.getInstance().printText("\n", largeSize, false, false)
        }
    }

    /**
     * On failure it shows a long toast with the helper's error text, or a fallback string when
     * that is null. The toast uses the activity or, if none is given, the app context. The result
     * is returned whether or not the drawer opened.
     */
    fun openCashDrawer(activity: Activity?): CashDrawerOperationResult {
        val operationResult = SunmiPrintHelper.getInstance().openCashDrawer()

        if (!operationResult.isSuccess) {
            val error = operationResult.errorDescription ?: App.instance.getString( R.string.no_error_description_available )
            Toast.makeText(activity ?: App.context, error, Toast.LENGTH_LONG).show()
        }

        return operationResult
    }
}
