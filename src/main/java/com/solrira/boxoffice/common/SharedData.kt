/*
 * Holds the state of one box-office order: the chosen event, the ticket quantities the user picked
 * locally, the server's basket, customer details, currency and payment results. Quantity changes
 * go into localItems at once and refresh the screen. A sync loop then compares localItems with the
 * remote basket and sends one modification at a time. After each reply it rechecks every 4
 * seconds, or every 6 seconds after a failed request, until the two agree. Prices are formatted
 * through a chain of currency fallbacks ending in a built-in dollar currency. Navigation helpers
 * move between the listing, ticket selection and basket screens.
 */
package com.solrira.boxoffice.common

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.solrira.boxoffice.App
import com.solrira.boxoffice.EventListingActivity
import com.solrira.boxoffice.R
import com.solrira.boxoffice.TicketSelectionActivity
import com.solrira.boxoffice.api.BasketModification
import com.solrira.boxoffice.api.BasketModificationType
import com.solrira.boxoffice.api.BasketResponse
import com.solrira.boxoffice.api.CurrencyAttributes
import com.solrira.boxoffice.api.CurrencyWrapper
import com.solrira.boxoffice.api.Event
import com.solrira.boxoffice.api.PriceInfo
import com.solrira.boxoffice.api.Ticket
import com.solrira.boxoffice.order.BasketActivity
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.HashMap

/**
 * Only event is a constructor property, so the generated equals, hashCode, copy and toString see
 * only the event; all order state below is ignored by them.
 */
data class SharedData(
    var event: Event? = null
) {
    /**
     * Filled by storeTicketDetails and read by isItemSeated; an item that was never stored counts
     * as not seated.
     */
    val isSeatedItem: MutableMap<Long, Boolean> = HashMap()
    /**
     * The quantities the user asked for, which the sync loop pushes to the server. resetOrder
     * replaces the list object instead of clearing it, and in-flight replies use that identity to
     * detect a cleared order.
     */
    var localItems = mutableListOf<LocalBasketItem>()
    var basket: BasketResponse? = null
    /**
     * Set while one basket request chain is running, so a second sync cannot start until
     * basketRemoteUpdateCompleted clears it.
     */
    var basketUpdateInProgress = false
    var customerName: String? = null
    var customerEmail: String? = null
    /**
     * Set from the event's default currency; in currencyId it ranks below an explicit selection
     * and above the primary currency.
     */
    var suggestedCurrencyId: Long? = null
    var selectedCurrencyId: Long? = null
    var paymentMethod: String? = null
    var transactionId: String? = null
    var change: Long? = null
    // The callback of the latest change, which each finished sync step reports to: the screen
    // that is showing, even when an earlier screen's recheck runs the step.
    private var latestOnCompleted: (() -> Unit)? = null

    /**
     * Used when the user manager has no currency list or a requested id is not found; subunit 2
     * means stored prices are in hundredths.
     */
    private val defaultCurrency =
        CurrencyWrapper(
            -1,
            "currencies",
            CurrencyAttributes("Dollars", "USD", "$", 2, true, true, false)
        )

    /**
     * Passing false keeps the customer name and email, as changeCurrency does; selectedCurrencyId
     * is left alone in both cases.
     */
    fun resetOrder(newCustomer: Boolean = true) {
        basket = null
        localItems = mutableListOf()
        basketUpdateInProgress = false
        paymentMethod = null
        transactionId = null
        change = null
        if (newCustomer) {
            customerName = null
            customerEmail = null
        }
    }

    /**
     * Custom currencies are filtered out; only a null list from the user manager falls back to the
     * default currency.
     */
    val currencies: List<CurrencyWrapper>
        get() = when (
            val result = App.instance.mainManager.userManager.currencies?.filter { !it.attributes.isCustom }
        ) {
            null -> arrayListOf(defaultCurrency)
            else -> result
        }

    /**
     * A price with a null currency id matches whatever currency is current. If no entry matches, a
     * "not available" string is returned instead of a number.
     */
    fun formatPrice(prices: List<PriceInfo>): String {
        val currentCurrencyId = currencyId
        return when (
            val priceInfo = prices.firstOrNull { p -> p.currencyId == currentCurrencyId || p.currencyId == null }
        ) {
            null -> App.context.getString(R.string.not_available_in_your_selected_currency)
            else -> formatPrice(priceInfo.totalPrice, currentCurrencyId)
        }
    }

    /**
     * Prices are integers in the currency's smallest unit; the id argument overrides the current
     * currency, e.g. to format in the basket's own currency.
     */
    fun formatPrice(price: Long, optionalCurrencyId: Long? = null): String {
        val currencyToUse: Long? = optionalCurrencyId ?: currencyId
        val currencyDivider = currencyDivider(currencyToUse)
        // The divisor is a power of ten, so the plain divide always terminates. Example: 1234 with
        // subunit 2 gives 12.34.
        val priceDecimal = price.toBigDecimal().divide(currencyDivider)
        val currencyFormat = NumberFormat.getCurrencyInstance()
        // If the code is not a known ISO currency, Currency.getInstance throws and the catch
        // leaves the locale's default currency symbol and digits in place.
        try {
            currencyFormat.currency = Currency.getInstance(getCurrency(currencyToUse).attributes.code)
            currencyFormat.minimumFractionDigits = getCurrency(currencyToUse).attributes.subunit
            currencyFormat.maximumFractionDigits = getCurrency(currencyToUse).attributes.subunit
        } catch (e: Exception) { }

        return currencyFormat.format(priceDecimal)
    }

    /**
     * Example: subunit 0 gives 1 and subunit 3 gives 1000.
     */
    private fun currencyDivider(currencyId: Long?): BigDecimal {
        return BigDecimal.TEN.pow(getCurrency(currencyId).attributes.subunit)
    }

    fun basketTotalWithCurrency(): String {
        val total = basket?.total ?: 0
        return formatPrice(total, basket?.currencyId)
    }

    /**
     * Returns an HTML fragment with the amount in bold, prefixed by appendBefore; with no discount
     * it returns an empty string without the prefix.
     */
    fun basketDiscountLabel(appendBefore: String): String {
        val discount = basket?.discount?.amount ?: 0
        if (discount == 0L) {
            return ""
        }
        return appendBefore + App.instance.getString(R.string.discount_colon) + " <b>" + formatPrice(discount, basket?.currencyId) +
            "</b>"
    }

    fun changeWithCurrencyOptional(): String? {
        return when (val change = change) {
            null -> null
            else -> formatPrice(change, basket?.currencyId)
        }
    }

    /**
     * Stores the method on the app's shared instance, not necessarily this one, before opening the
     * completion screen.
     */
    fun completePayment(activity: Activity?, paymentMethod: String) {
        if (activity == null) { return }

        App.instance.sharedData.paymentMethod = paymentMethod

        // start the transaction complete activity
        val intent = Intent(activity, PaymentCompletionActivity::class.java)
        activity.startActivity(intent)
    }

    private fun createAndStartActivity(activity: Activity, c: Class<*>) {
        val intent = Intent(activity, c)
        // The two flags are distinct bits, so adding them equals OR-ing them: an existing instance
        // is brought to the top and the activities above it are cleared.
        intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Starting the activity the caller already is would only redeliver the intent, so it is
        // skipped.
        if (activity.javaClass != c) {
            activity.startActivity(intent)
        }
    }

    /**
     * Stages are 1 for event listing, 2 for ticket selection and 3 for basket; any other number
     * does nothing.
     */
    fun goToStage(stage: Int, activity: Activity) {
        when (stage) {
            1 -> createAndStartActivity(activity, EventListingActivity::class.java)
            2 -> createAndStartActivity(activity, TicketSelectionActivity::class.java)
            3 -> {
                // Ensure the previous activity is started
                if (activity.javaClass == EventListingActivity::class.java) {
                    // From the event listing, ticket selection is started first so that it sits
                    // beneath the basket in the back stack.
                    createAndStartActivity(activity, TicketSelectionActivity::class.java)
                }
                createAndStartActivity(activity, BasketActivity::class.java)
            }
        }
    }

    fun updateCustomerDetailsView(customerName: TextView?, customerEmail: TextView?) {
        if (customerName != null) {
            customerName.text = App.instance.sharedData.customerName
            customerName.visibility = if (App.instance.sharedData.customerName.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        if (customerEmail != null) {
            customerEmail.text = App.instance.sharedData.customerEmail
            customerEmail.visibility = if (App.instance.sharedData.customerEmail.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The multiplier is the direction, normally 1 or -1, and one step is ticketMultiplesOf
     * tickets. The local list is updated and onCompleted runs at once. The server basket is synced
     * afterwards unless a sync is already running; that sync picks up the change when it rechecks.
     */
    fun changeTicketQuantity(
        ticketId: Long,
        ticketMultiplesOfOptional: Int?,
        ticketMinOrderQuantity: Int?,
        ticketMaxOrderQuantity: Int?,
        multiplier: Int,
        areaId: Long?,
        onCompleted: () -> Unit
    ) {
        val ticketMultiplesOf = ticketMultiplesOfOptional ?: 1
        val previousQuantity = quantityOfTicket(ticketId)
        var newValue = previousQuantity + (ticketMultiplesOf * multiplier)
        // Example: step 2, minimum 4 and current 0; plus one gives 2, below 4, so it becomes
        // leastValue(4, 2) = 4. From 4, minus one gives 2, which drops to 0 and not to the
        // minimum.
        if (newValue < (ticketMinOrderQuantity ?: 0)) {
            newValue = if (multiplier == -1) { 0 } else { leastValue(ticketMinOrderQuantity ?: 1, ticketMultiplesOf) }
        }
        // Example: maximum 9 and step 2; from 8, plus one gives 10, which is cut to
        // greatestValue(9, 2) = 8.
        if (ticketMaxOrderQuantity != null && newValue > ticketMaxOrderQuantity) {
            newValue = greatestValue(ticketMaxOrderQuantity, ticketMultiplesOf)
        }

        // The total is taken before the new value is stored, so a single step can take it past 50;
        // with 49 tickets and a step of 4 it reaches 53.
        val totalQuantity = localItems.map { it.quantity }.fold(0) { sum, current -> sum + current }

        // Increases are blocked once the total before this change is 50 or more. Decreases
        // always go through.
        if (totalQuantity >= 50 && multiplier > 0) {
            return
        }

        // Items set to 0 stay in the list, so the sync loop can send their removal to the server.
        val item = localItems.firstOrNull { item -> item.itemId == ticketId }
        if (item != null) {
            item.quantity = newValue
            if (areaId != null) {
                item.areaId = areaId
            }
        } else {
            localItems.add(LocalBasketItem(ticketId, newValue, areaId))
        }

        // The callback is stored before any sync step runs, so basketRemoteUpdateCompleted reports
        // to the screen that made the latest change.
        latestOnCompleted = onCompleted
        onCompleted()

        if (basketUpdateInProgress) {
            return
        }
        basketRemoteUpdateIfNeeded(onCompleted)
    }

    private fun greatestValue(dividend: Int, multiplesOf: Int): Int {
        // example when dividend is 5 and multiplesOf is 2, output is 4
        return (dividend / multiplesOf) * multiplesOf
    }
    private fun leastValue(dividend: Int, multiplesOf: Int): Int {
        // example when dividend is 5 and multiplesOf is 2, output is 6
        return ((dividend + multiplesOf - 1) / multiplesOf) * multiplesOf
    }

    /**
     * Returns one modification per local item whose quantity differs from the server basket; when
     * returnNoMoreThanOne is set, it stops at the first one.
     */
    private fun findBasketItemsWhereSyncNeeded(returnNoMoreThanOne: Boolean = false): List<BasketModification> {
        val syncItems = mutableListOf<BasketModification>()
        localItems.forEach { item ->
            val localQty = item.quantity
            // Server rows for the same sale item are summed, leaving out rows that have a bundle
            // lead item. The result is null only when there is no basket or its item list is null.
            // An empty match sums to 0, so any basket present gives REMOVE_AND_ADD.
            val remoteQty = basket?.items?.filter { i -> i.saleItemId == item.itemId && i.bundleLeadOrderItemId == null }?.sumOf { i -> i.quantity }

            // Example: local 3 with a basket holding 2 gives REMOVE_AND_ADD with quantity 3. Local
            // 0 with no basket equals the 0 default, so nothing is sent.
            if (localQty != (remoteQty ?: 0)) {
                syncItems.add(
                    if (remoteQty == null) {
                        BasketModification(
                            type = BasketModificationType.ADD,
                            itemId = item.itemId,
                            quantity = localQty,
                            areaId = item.areaId
                        )
                    } else {
                        BasketModification(
                            type = BasketModificationType.REMOVE_AND_ADD,
                            itemId = item.itemId,
                            quantity = localQty,
                            areaId = item.areaId
                        )
                    }
                )
                if (returnNoMoreThanOne) { return syncItems }
            }
        }
        return syncItems
    }

    /**
     * True while some local quantity still differs from the server basket, whether or not a
     * request is currently running.
     */
    val isBasketSyncInProgress: Boolean
        get() = findBasketItemsWhereSyncNeeded(true).isNotEmpty()

    /**
     * Runs at most one request chain at a time. Every path ends in basketRemoteUpdateCompleted,
     * which rechecks later, so the loop continues until findBasketItemsWhereSyncNeeded returns
     * nothing.
     */
    private fun basketRemoteUpdateIfNeeded(onCompleted: (() -> Unit)?) {
        if (basketUpdateInProgress) { return }

        // A random pending item is picked each round, so a request that keeps failing for one item
        // does not always block the others.
        val itemToSyncToRemote = findBasketItemsWhereSyncNeeded().randomOrNull() ?: return

        basketUpdateInProgress = true
        // resetOrder replaces localItems, so a reply for an order cleared since is dropped.
        val order = localItems

        when (itemToSyncToRemote.type) {
            // Every reply first checks that localItems is still the captured list. After
            // resetOrder the reply is ignored and the chain stops without calling
            // basketRemoteUpdateCompleted.
            BasketModificationType.ADD -> App.instance.externalApiManager.basketItems(
                App.instance.sharedData.basket?.id,
                currencyId,
                itemToSyncToRemote.itemId,
                itemToSyncToRemote.quantity,
                itemToSyncToRemote.areaId,
                isItemSeated(itemToSyncToRemote.itemId)
            ) { response ->
                if (order !== localItems) return@basketItems
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    App.instance.sharedData.basket = body
                    basketRemoteUpdateCompleted(onCompleted)
                } else {
                    // A 404 clears the basket, so the retry adds with a null basket id; a 403 only
                    // shows a toast. Both wait 6 seconds before completing and rechecking.
                    if (response.code() == 404) {
                        App.instance.sharedData.basket = null
                    } else if (response.code() == 403) {
                        showAlertNoPermission()
                    }
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            basketRemoteUpdateCompleted(onCompleted)
                        },
                        6_000
                    )
                }
            }
            BasketModificationType.REMOVE_AND_ADD -> App.instance.externalApiManager.basketItemsDestroy(
                App.instance.sharedData.basket?.id,
                itemToSyncToRemote.itemId
            ) { response ->
                if (order !== localItems) return@basketItemsDestroy
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // An emptied basket is stored as null, so the follow-up add below is sent with
                    // a null basket id.
                    App.instance.sharedData.basket = if (body.items.isEmpty()) { null } else { body }
                    // A quantity of 0 needs only the removal, so the step completes without a
                    // second request.
                    if (itemToSyncToRemote.quantity > 0) {
                        App.instance.externalApiManager.basketItems(
                            App.instance.sharedData.basket?.id,
                            currencyId,
                            itemToSyncToRemote.itemId,
                            itemToSyncToRemote.quantity,
                            itemToSyncToRemote.areaId,
                            isItemSeated(itemToSyncToRemote.itemId)
                        ) { response2 ->
                            if (order !== localItems) return@basketItems
                            val body2 = response2.body()
                            if (response2.isSuccessful && body2 != null) {
                                App.instance.sharedData.basket = body2
                                basketRemoteUpdateCompleted(onCompleted)
                            } else {
                                if (response2.code() == 404) {
                                    App.instance.sharedData.basket = null
                                } else if (response2.code() == 403) {
                                    showAlertNoPermission()
                                }
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        basketRemoteUpdateCompleted(onCompleted)
                                    },
                                    6_000
                                )
                            }
                        }
                    } else {
                        basketRemoteUpdateCompleted(onCompleted)
                    }
                } else {
                    if (response.code() == 404) {
                        App.instance.sharedData.basket = null
                    }
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            basketRemoteUpdateCompleted(onCompleted)
                        },
                        6_000
                    )
                }
            }
            BasketModificationType.UPDATE -> App.instance.externalApiManager.basketItemsUpdate(
                App.instance.sharedData.basket?.id,
                itemToSyncToRemote.itemId,
                itemToSyncToRemote.quantity
            ) { response ->
                if (order !== localItems) return@basketItemsUpdate
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    App.instance.sharedData.basket = body
                    basketRemoteUpdateCompleted(onCompleted)
                } else {
                    if (response.code() == 404) {
                        App.instance.sharedData.basket = null
                    }
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            basketRemoteUpdateCompleted(onCompleted)
                        },
                        6_000
                    )
                }
            }
        }
    }

    private fun showAlertNoPermission() {
        Toast.makeText(App.context, App.context.getString(R.string.make_sure_you_have_permission_to_sell_tickets), Toast.LENGTH_SHORT).show()
    }

    private fun isItemSeated(itemId: Long): Boolean {
        return isSeatedItem[itemId] ?: false
    }

    /**
     * Clears the in-progress flag, then schedules the next check in 4 seconds with the same
     * callback. The callback invoked right away is latestOnCompleted, not the parameter.
     */
    private fun basketRemoteUpdateCompleted(onCompleted: (() -> Unit)?) {
        basketUpdateInProgress = false
        Handler(Looper.getMainLooper()).postDelayed({ basketRemoteUpdateIfNeeded(onCompleted) }, 4_000)
        latestOnCompleted?.let { it() }
    }

    fun quantityOfTicket(ticket: Ticket): Int {
        return quantityOfTicket(ticket.id)
    }

    /**
     * An item with no local entry counts as 0, which is also the starting point for
     * changeTicketQuantity.
     */
    fun quantityOfTicket(ticketId: Long): Int {
        val localItem = localItems.firstOrNull { t -> t.itemId == ticketId }
        return when (localItem) {
            null -> 0
            else -> localItem.quantity
        }
    }

    fun storeTicketDetails(tickets: List<Ticket>) {
        tickets.forEach { ticket ->
            isSeatedItem[ticket.id] = ticket.eventPriceBandId != null
        }
    }

    /**
     * Compares against the effective currencyId, which may come from the basket, so choosing the
     * basket's own currency keeps the order. A real change clears the order but keeps the
     * customer, and the return value tells the caller which happened.
     */
    fun changeCurrency(currencyId: Long): Boolean {
        var currencyChanged = false
        if (this.currencyId != currencyId) {
            resetOrder(false)
            currencyChanged = true
        }
        selectedCurrencyId = currencyId
        return currencyChanged
    }

    /**
     * Priority is the basket currency, then the user's selection, then the event's suggestion,
     * then the primary currency, then the first in the list. While a basket exists, its currency
     * wins over any selection.
     */
    val currencyId: Long
        get() = when (val basketCurrency = basket?.currencyId) {
            null -> when (val selectedCurrencyId = selectedCurrencyId) {
                null -> when (val suggestedCurr = suggestedCurrencyId) {
                    null -> when (val currency = currencies.firstOrNull { c -> c.attributes.isPrimary }) {
                        null -> currencies.first().id
                        else -> currency.id
                    }
                    else -> suggestedCurr
                }
                else -> selectedCurrencyId
            }
            else -> basketCurrency
        }

    /**
     * A null id matches the first currency in the list; an unknown id falls back to the default
     * dollar currency.
     */
    fun getCurrency(currencyId: Long?): CurrencyWrapper = currencies.firstOrNull { c -> currencyId == null || c.id == currencyId } ?: defaultCurrency

    val currentCurrency: CurrencyWrapper
        get() = currencies.firstOrNull { c -> c.id == currencyId } ?: defaultCurrency

    /**
     * Only the suggestion changes, so an explicit selection or an existing basket still decides
     * currencyId.
     */
    fun changeEvent(event: Event) {
        this.event = event
        suggestedCurrencyId = event.defaultCurrencyId
    }

    /**
     * Counts local quantities, so it updates before the server basket does.
     */
    val basketCount: Int
        get() = localItems.sumOf { l -> l.quantity }

    /**
     * Unlike changeCurrency, signing out also forgets the customer and the selected currency.
     */
    fun onSignOut() {
        resetOrder(true)
        selectedCurrencyId = null
    }
}
