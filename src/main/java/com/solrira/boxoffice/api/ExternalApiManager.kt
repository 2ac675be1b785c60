/*
 * Wraps a box-office REST backend behind Retrofit: each public method builds its request (usually
 * a map that becomes the JSON body) and calls ExternalApi with the bearer token of the signed-in
 * user. Results reach callers in one of two ways. Retrofit enqueue callbacks pass null on failure
 * or when there is no body. Coroutine Jobs do the call on IO and hand the Response to the
 * completion on Main, or hand off to a per-endpoint error object on exception. Event tickets,
 * seating areas and events are paged: each page is merged into the accumulated result, and the
 * next request uses the accumulated item count as offset until links.next is null. The companion
 * object builds the OkHttp client, whose interceptor stamps device and app headers on every
 * request and reports timing to one shared NetworkMonitor.
 */
package com.solrira.boxoffice.api

import android.os.Build
import android.provider.Settings
import android.util.Log
import com.solrira.boxoffice.App
import com.solrira.boxoffice.BuildConfig
import com.solrira.boxoffice.apphealth.VersionCheckResult
import com.solrira.boxoffice.helpers.Completion
import com.solrira.boxoffice.helpers.SSLSocketClient
import com.solrira.boxoffice.login.User
import com.solrira.boxoffice.monitoring.NetworkMonitor
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor's url is a server root; the API path is appended before Retrofit is built, so
 * one instance talks to exactly one server.
 */
class ExternalApiManager(url: String) {

    var api: ExternalApi = getRetrofit(getApiUrl(url)).create(ExternalApi::class.java)

    // The stored value is ignored; the token always comes from the signed-in user
    var token: String = ""
        get() {
            // Looked up on every read of token, so a change of signed-in user applies to the next
            // request without rebuilding this manager.
            val user: User? = App.instance.mainManager.userManager?.currentlySignedInUser()
            // With no signed-in user or a null user token, the header value is "Bearer " with
            // nothing after it.
            return "Bearer " + (user?.token ?: "")
        }

    /** Event tickets **/

    fun getEventTickets(eventId: String,
                              offset: Long = 0,
                              previousResponseData: EventTicketsResponse? = null,
                              completion: (EventTicketsResponse?) -> Unit) {
        // The comma list asks for three item kinds in one request; offset is where this page
        // starts, in items already received.
        val call = api.eventTickets(token = token, eventId = eventId,
                types = "ticket,season_ticket,product", offset = offset)
        // If the API returns no Call, nothing is enqueued and completion is never invoked.
        call?.enqueue(object : Callback<EventTicketsResponse> {
            override fun onResponse(call: Call<EventTicketsResponse>, response: Response<EventTicketsResponse>) {
                // Retrofit gives a null body for non-2xx responses, so an HTTP error ends the
                // whole paging run with null. Pages merged so far are discarded.
                val responseData = response.body()
                if (responseData != null) {
                    val resultResponseData = mergeEventTickets(previousResponseData, responseData)
                    getEventTicketsOnSuccess(eventId, offset, resultResponseData, completion)
                } else {
                    completion(null)
                }
            }

            // Network or parsing failure on any page also reports null, discarding earlier pages.
            override fun onFailure(call: Call<EventTicketsResponse>, t: Throwable) {
                completion(null)
            }
        })
    }

    /**
     * Folds a newly fetched page into the pages gathered so far; on the first page there is
     * nothing to fold, so the page itself is the result.
     */
    private fun mergeEventTickets(previousData: EventTicketsResponse?,
                                        responseData: EventTicketsResponse): EventTicketsResponse {
        previousData ?: return responseData

        val previousDataTimeslots = previousData.timeslots ?: ArrayList<Timeslot>()
        // The new result shares previousData's items list, so the adds below also grow
        // previousData.items. Links come from the newest page so the next-page check sees its
        // pointer.
        val resultResponseData = EventTicketsResponse(previousData.items, previousDataTimeslots, responseData.links)
        for (item in responseData.items) {
            resultResponseData.items.add(item)
        }

        // Union of both timeslot lists without duplicates
        val resultResponseDataTimeslots = HashSet<Timeslot>(resultResponseData.timeslots)

        // The set removes duplicates using Timeslot's equals and hashCode, so a timeslot repeated
        // across pages appears once.
        resultResponseDataTimeslots.addAll(responseData.timeslots ?: ArrayList<Timeslot>())
        // A HashSet has no order, so sorting restores it: previous [A 10:00, B 11:00] plus new [B,
        // C 09:00] gives [C, A, B].
        resultResponseData.timeslots = ArrayList<Timeslot>(resultResponseDataTimeslots).sortedBy { it.startAt }

        return resultResponseData
    }

    /**
     * Decides whether paging is finished: either delivers the merged result or requests the next
     * page and passes the merged result along.
     */
    private fun getEventTicketsOnSuccess(eventId: String,
                                               offset: Long,
                                               responseData: EventTicketsResponse,
                                               completion: (EventTicketsResponse?) -> Unit) {
        // Only whether next is null is used; the link value itself is never followed.
        val next = responseData.links?.next
        if (next == null) {
            completion(responseData)
        } else {
            // Next offset is the merged item count, so after pages of 50 and 50 items the third
            // request uses offset 100. The offset parameter is not consulted here.
            getEventTickets(eventId, responseData.items.count().toLong(), responseData, completion)
        }
    }

    /** Seating plan areas **/

    fun getSeatingPlanAreas(eventId: String,
                                  hasAvailability: Boolean,
                                  offset: Long = 0,
                                  previousResponseData: SeatingPlanAreasResponse? = null,
                                  completion: (SeatingPlanAreasResponse?) -> Unit) {
        // Same paging scheme as event tickets; hasAvailability is passed unchanged to every page
        // request.
        val call = api.seatingPlanAreas(token = token, eventId = eventId, hasAvailability = hasAvailability, offset = offset)
        // A null Call means nothing is sent and completion is never invoked.
        call?.enqueue(object : Callback<SeatingPlanAreasResponse> {
            override fun onResponse(call: Call<SeatingPlanAreasResponse>, response: Response<SeatingPlanAreasResponse>) {
                // A null body (for example an HTTP error) ends paging with null, dropping earlier
                // pages.
                val responseData = response.body()
                if (responseData != null) {
                    val resultResponseData = mergeSeatingPlanAreas(previousResponseData, responseData)
                    getSeatingPlanAreasOnSuccess(eventId, hasAvailability, offset, resultResponseData, completion)
                } else {
                    completion(null)
                }
            }

            // Failure on any page reports null for the whole run.
            override fun onFailure(call: Call<SeatingPlanAreasResponse>, t: Throwable) {
                completion(null)
            }
        })
    }

    /**
     * Appends a new page's areas to the accumulated ones; the first page is returned unchanged.
     */
    private fun mergeSeatingPlanAreas(previousData: SeatingPlanAreasResponse?,
                                            responseData: SeatingPlanAreasResponse): SeatingPlanAreasResponse {
        previousData ?: return responseData

        // Reuses previousData's data list, so addAll also extends that object; links come from the
        // newest page.
        val resultResponseData = SeatingPlanAreasResponse(previousData.data, responseData.links)
        resultResponseData.data.addAll(responseData.data)

        return resultResponseData
    }

    /**
     * Stops when the newest page has no next link, otherwise fetches again from the accumulated
     * count.
     */
    private fun getSeatingPlanAreasOnSuccess(eventId: String,
                                                   hasAvailability: Boolean,
                                                   offset: Long,
                                                   responseData: SeatingPlanAreasResponse,
                                                   completion: (SeatingPlanAreasResponse?) -> Unit) {
        val next = responseData.links?.next
        if (next == null) {
            completion(responseData)
        } else {
            // For example, after two pages of 20 areas the next offset is 40.
            getSeatingPlanAreas(eventId, hasAvailability, responseData.data.count().toLong(), responseData, completion)
        }
    }

    /**
     * Fetches the configuration as a User object; completion gets null on network failure or when
     * the response has no body.
     */
    fun getConfig(completion: (User?) -> Unit) {
        // A null Call means the request is not sent and completion is not called.
        val call = api.getConfig(token)
        call?.enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                completion(response.body())
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                completion(null)
            }
        })
    }

    /**
     * Completion receives null on failure or when the server returns no body.
     */
    fun getCurrencies(completion: (CurrenciesResponse?) -> Unit) {
        val call = api.getCurrencies(token)
        call?.enqueue(object : Callback<CurrenciesResponse> {
            override fun onResponse(call: Call<CurrenciesResponse>, response: Response<CurrenciesResponse>) {
                completion(response.body())
            }

            override fun onFailure(call: Call<CurrenciesResponse>, t: Throwable) {
                completion(null)
            }
        })
    }

    /** Events **/

    fun getEvents(offset: Long = 0, previousResponseData: Response<EventsResponse>? = null, completion: (Response<EventsResponse>) -> Unit): Job {
        // A fresh scope per call, not tied to any lifecycle; the returned Job is the only handle
        // for cancelling this page.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                // Fixed page size of 100. Because the suspend call returns a Response, HTTP error
                // statuses arrive here without throwing; only transport or parsing exceptions
                // reach the catch.
                val responseData = api.events(token, true, false, offset, 100)

                // Merging and paging decisions run on Main, so completion is always invoked on the
                // main thread.
                withContext(Dispatchers.Main) {
                    val resultResponseData = mergeEvents(previousResponseData, responseData)
                    getEventsOnSuccess(offset, resultResponseData, completion)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The error object is built with the same completion, so callers get their
                    // failure through the one callback.
                    GetEventsApiJobError(completion).run()
                }
            }
        }
    }

    /**
     * Replaces the body's events with previous events followed by new ones and returns the same
     * Response object, now mutated. If the body is null nothing is merged and earlier pages are
     * lost.
     */
    internal fun mergeEvents(previousData: Response<EventsResponse>?, responseData: Response<EventsResponse>): Response<EventsResponse> {
        val resultResponseData = responseData.body()
        resultResponseData?.events = (previousData?.body()?.events ?: ArrayList()) +
                (responseData.body()?.events ?: ArrayList())

        return responseData
    }

    /**
     * Ends paging when the merged body has no next link; otherwise starts the next page.
     */
    internal fun getEventsOnSuccess(offset: Long,
                                    responseData: Response<EventsResponse>,
                                    completion: (Response<EventsResponse>) -> Unit) {
        // A null body also counts as no next link, so an empty or error response is delivered as
        // is.
        val next = responseData.body()?.links?.next
        if (next == null) {
            completion(responseData)
        } else {
            // Starts a new Job with offset equal to the merged event count, for example 200 after
            // two full pages. The Job returned by the first call does not cover later pages.
            getEvents(responseData.body()?.events?.count()?.toLong() ?: 0, responseData, completion)
        }
    }

    /**
     * Adds one item to a basket. Example body:
     * {"items":[{"id":5,"quantity":2,"bestAvailableSeats":false}],"basketId":9}. basketId and
     * currencyId are left out when null.
     */
    fun basketItems(basketId: Long?,
                    currencyId: Long?,
                    itemId: Long,
                    quantity: Int,
                    areaId: Long?,
                    bestAvailableSeats: Boolean = false,
                    completion: (Response<BasketResponse>) -> Unit): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                // A HashMap of Any? values lets Gson serialize mixed number, boolean and array
                // values into one JSON object.
                val item: MutableMap<String, Any?> = HashMap()
                item["id"] = itemId
                item["quantity"] = quantity
                // areaId is sent only when given; the other item keys are always present.
                if (areaId != null) {
                    item["areaId"] = areaId
                }
                item["bestAvailableSeats"] = bestAvailableSeats

                val body: MutableMap<String, Any?> = HashMap()
                // The endpoint takes an items array, but this method always sends exactly one
                // entry.
                body["items"] = arrayOf(item)
                if (basketId != null) {
                    body["basketId"] = basketId
                }
                if (currencyId != null) {
                    body["currencyId"] = currencyId
                }

                // An HTTP error still returns a Response here; callers must check its success
                // themselves.
                val responseData = api.basketItems(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Only exceptions reach this path; completion is handed to the failure object
                    // for delivery.
                    BasketItemsFailure(completion).deliver()
                }
            }
        }
    }

    /** Basket items destroy **/

    fun basketItemsDestroy(
            basketId: Long?,
            itemId: Long,
            completion: (Response<BasketResponse>) -> Unit): Job {
        // The body is built on the calling thread; basketId is put even when null, unlike
        // basketItems, which omits it.
        val body: MutableMap<String, Any?> = HashMap()
        body["basketId"] = basketId
        body["itemId"] = itemId
        // Read once at call time from shared state and sent as a separate argument, not in the
        // body.
        val currencyId = App.instance.sharedData.currencyId

        return CoroutineScope(Dispatchers.IO).launch {
            try {
                // Any HTTP status is delivered to completion as a Response; only thrown exceptions
                // go to the failure path.
                val responseData = api.basketItemsDestroy(token, body, currencyId)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    BasketItemsDestroyFailure(completion).deliver()
                }
            }
        }
    }

    /** Basket items update **/

    fun basketItemsUpdate(basketId: Long?,
                          itemId: Long,
                          quantity: Int,
                          completion: (Response<BasketResponse>) -> Unit): Job {
        // Changes an item's quantity; all three keys are always put in the body, basketId even
        // when null.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["basketId"] = basketId
                body["itemId"] = itemId
                body["quantity"] = quantity

                // Returns the updated basket Response whatever its status; exceptions are the only
                // failure path.
                val responseData = api.basketItemsUpdate(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    BasketItemsUpdateFailure(completion).deliver()
                }
            }
        }
    }

    /** Orders complete **/

    fun ordersComplete(
            basketId: Long?,
            paymentMethod: String,
            customerEmail: String?,
            customerName: String?,
            completion: (Response<OrderCompletionResponse>) -> Unit): Job {
        // Prepared before launch, so shared data and arguments are captured at call time, not when
        // the coroutine runs.
        val body: MutableMap<String, Any?> = HashMap()
        body["basketId"] = basketId
        body["paymentMethod"] = paymentMethod
        // transactionId from shared state is sent only when set.
        val transactionId = App.instance.sharedData.transactionId
        if (transactionId != null) {
            body["transactionId"] = transactionId
        }
        if (customerEmail.isNullOrBlank() || customerName.isNullOrBlank()) {
            body["inhibitConfirmationEmail"] = true
        } else {
            body["customerName"] = customerName
            body["customerEmail"] = customerEmail
            body["inhibitConfirmationEmail"] = false
        }

        // Completes the order for the given basket and payment method and hands back the server's
        // Response.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val responseData = api.ordersComplete(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                // The stack trace is printed before the error object delivers the failure to
                // completion.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    OrdersCompleteErrorJob(completion).run()
                }
            }
        }
    }

    /** Admit tickets **/

    fun admitTickets(orderId: Long, completion: (Response<ResponseBody>) -> Unit): Job {
        // Sends only the order id; the raw ResponseBody is passed through unparsed.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["orderId"] = orderId

                val responseData = api.admitTickets(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AdmitTicketsFailure(completion).deliver()
                }
            }
        }
    }

    /** Add discount **/

    fun addDiscount(basketId: Long, code: String, completion: (Response<BasketResponse>) -> Unit): Job {
        // Applies a discount code to a basket; the updated basket is returned, or the failure
        // object runs on exception.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["basketId"] = basketId
                body["code"] = code

                val responseData = api.addDiscount(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AddDiscountFailure(completion).deliver()
                }
            }
        }
    }

    /** Create payment intent **/

    fun createPaymentIntent(
            basketId: Long,
            uuid: String,
            cardPresent: Boolean,
            interacPresent: Boolean,
            completion: (Response<CreatePaymentIntentResponse>) -> Unit): Job {
        // The uuid comes from the caller, so repeating a call with the same uuid sends the same
        // value.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["basketId"] = basketId
                body["uuid"] = uuid
                body["cardPresent"] = cardPresent
                body["interacPresent"] = interacPresent

                // The two flags are sent as given; this method does not check that at most one is
                // set.
                val responseData = api.createPaymentIntent(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    CreatePaymentIntentError(completion).run()
                }
            }
        }
    }

    /** Get connection token **/

    fun getConnectionToken(completion: (Response<ConnectionTokenResponse>) -> Unit): Job {
        // Sends only the auth token; the Response is delivered whatever its status.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val responseData = api.getConnectionToken(token)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    GetConnectionTokenError(completion).run()
                }
            }
        }
    }

    /**
     * Sends basket id and payment intent id; the raw body is passed back unparsed.
     */
    fun capturePaymentIntent(basketId: Long, paymentIntentId: String, completion: (Response<ResponseBody>) -> Unit): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["basketId"] = basketId
                body["paymentIntentId"] = paymentIntentId

                val responseData = api.capturePaymentIntent(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    CapturePaymentIntentError(completion).run()
                }
            }
        }
    }

    /** Orders **/

    fun getOrders(limit: Int, search: String?, completion: (Response<OrdersResponse>) -> Unit): Job {
        // search may be null and is passed on as is.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val responseData = api.orders(token, limit, search)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    GetOrdersErrorJob(completion).run()
                }
            }
        }
    }

    /** Order **/

    fun getOrder(orderId: String, completion: (Response<OrderDetails>) -> Unit): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                // The third argument is always the fixed string "spaces".
                val responseData = api.order(token, orderId, "spaces")

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                // The stack trace is printed, then the error job reports the failure through
                // completion.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    GetOrderErrorJob(completion).run()
                }
            }
        }
    }

    /** Refund order **/

    fun refundOrder(orderId: String, completion: (Response<RefundOrderResponse>) -> Unit): Job {
        // Every refund sent by this method uses the same fixed options below; callers cannot
        // change them.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["orderId"] = orderId
                // All five flags are always true, so each refund restocks, refunds both fees,
                // notifies the customer and is marked online.
                body["restock"] = true
                body["refundProcessingFee"] = true
                body["refundResellerFee"] = true
                body["notifyCustomer"] = true
                body["online"] = true

                val responseData = api.refundOrder(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    RefundOrderErrorJob(completion).run()
                }
            }
        }
    }

    /** Resend confirmation  **/

    fun resendConfirmation(orderId: String, completion: (Response<RefundOrderResponse>) -> Unit): Job {
        // Sends only the order id; the response is parsed as a RefundOrderResponse.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val body: MutableMap<String, Any?> = HashMap()
                body["orderId"] = orderId

                val responseData = api.resendConfirmation(token, body)

                withContext(Dispatchers.Main) {
                    completion(responseData)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The fallback job is invoked directly as a function, unlike the other error
                    // objects, which use run or deliver.
                    ResendConfirmationFallbackJob(completion)()
                }
            }
        }
    }

    /** Ticket pairing  **/

    fun pairTicket(
            eventId: String?,
            barcode: String?,
            nfcId: String?,
            pairBarcodeAgain: Boolean,
            completion: Completion<TicketPairingResponse>) {
        // Keys here are hyphenated, unlike the camelCase bodies elsewhere; null ids are still put
        // in the map.
        val body: MutableMap<String, Any?> = HashMap()
        body["event-id"] = eventId
        body["barcode"] = barcode
        body["nfc-id"] = nfcId
        body["pair-barcode-again"] = pairBarcodeAgain
        // A new random UUID is made on each call, so two calls for the same ticket send different
        // uuids.
        body["uuid"] = UUID.randomUUID().toString()

        // Body comes before token here; the Call is used without a null check, and completion.run
        // gets the body or null.
        api.pairTicket(body, token).enqueue(object : Callback<TicketPairingResponse> {
            override fun onResponse(call: Call<TicketPairingResponse>, response: Response<TicketPairingResponse>) {
                completion.run(response.body())
            }

            override fun onFailure(call: Call<TicketPairingResponse>, t: Throwable) {
                completion.run(null)
            }
        })
    }

    /** Customer information **/

    fun customer(id: String?, include: String?, completion: Completion<CustomerResponse>) {
        // id and include may be null and are passed to the API unchanged; completion gets the
        // parsed body or null.
        api.customer(id, include, token).enqueue(object : Callback<CustomerResponse> {
            override fun onResponse(call: Call<CustomerResponse>, response: Response<CustomerResponse>) {
                completion.run(response.body())
            }

            override fun onFailure(call: Call<CustomerResponse>, t: Throwable) {
                completion.run(null)
            }
        })
    }

    /** Wallet download **/

    fun walletDownload(walletId: Long?, completion: Completion<WalletTransactionsResponse>) {
        // walletId is put in the body even when null.
        val body: MutableMap<String, Any?> = HashMap()
        body["walletId"] = walletId

        // Completion receives null both on transport failure and when the server sends no body.
        api.walletDownload(body, token).enqueue(object : Callback<WalletTransactionsResponse> {
            override fun onResponse(call: Call<WalletTransactionsResponse>, response: Response<WalletTransactionsResponse>) {
                completion.run(response.body())
            }

            override fun onFailure(call: Call<WalletTransactionsResponse>, t: Throwable) {
                completion.run(null)
            }
        })
    }

    /** Confirm wallet download **/

    fun confirmWalletDownload(walletId: Long?,
                              walletTransactionId: Long?,
                              completion: Completion<WalletTransactionsResponse>) {
        // Both ids are always put in the body, null or not.
        val body: MutableMap<String, Any?> = HashMap()
        body["walletId"] = walletId
        body["walletTransactionId"] = walletTransactionId

        // Completion gets the parsed body or null, as with walletDownload.
        api.walletDownloadConfirm(body, token).enqueue(object : Callback<WalletTransactionsResponse> {
            override fun onResponse(call: Call<WalletTransactionsResponse>, response: Response<WalletTransactionsResponse>) {
                completion.run(response.body())
            }

            override fun onFailure(call: Call<WalletTransactionsResponse>, t: Throwable) {
                completion.run(null)
            }
        })
    }

    /** App version check **/

    fun getVersionCheck(brand: String, completion: Completion<VersionCheckResult>) {
        // The only call here sent without the bearer token; just the brand is passed.
        api.getVersionCheck(brand).enqueue(object : Callback<VersionCheckResult> {
            override fun onResponse(call: Call<VersionCheckResult>, response: Response<VersionCheckResult>) {
                completion.run(response.body())
            }

            override fun onFailure(call: Call<VersionCheckResult>, t: Throwable) {
                completion.run(null)
            }
        })
    }

    /**
     * Shared by every instance; the client settings and the network monitor live here.
     */
    companion object {

        // The system property "boxoffice.server" points the default server elsewhere (e.g. a local backend).
        val baseUrl: String = System.getProperty("boxoffice.server") ?: "https://api.ticketing.example/"
        /**
         * Appended to any server root by getApiUrl.
         */
        val apiPath = "v1/"
        /**
         * This and the next two constants are exposed for callers; nothing in this class reads
         * them.
         */
        val cardPresent = "card-present-online"
        val cardNotPresent = "card-not-present-online"
        val cash = "cash"
        /**
         * One monitor for the whole process, because the header interceptor of every client built
         * here reports to it.
         */
        val networkMonitor: NetworkMonitor = NetworkMonitor()

        fun getApiUrl(server: String): String {
            return "$server$apiPath"
        }

        /**
         * Always returns the release configuration.
         */
        fun getRetrofit(baseUrl: String): Retrofit {
            return getRetrofitForRelease(baseUrl)
        }

        /**
         * The limit of 4 concurrent requests applies per client, and each manager instance builds
         * its own client; extra calls wait in the dispatcher's queue.
         */
        private fun getRetrofitForRelease(baseUrl: String): Retrofit {
            val dispatcher = Dispatcher()
            dispatcher.maxRequests = 4

            val httpClientBuilder = OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)

            // The header interceptor is added before build, since the built client's interceptors
            // cannot be changed afterwards.
            addHeaders(httpClientBuilder)

            val httpClient = httpClientBuilder.build()
            return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }

        /**
         * Logs full request and response bodies, disables retries, keeps up to 10 idle connections
         * for 10 seconds, uses 60-second timeouts and a custom hostname verifier.
         */
        private fun getRetrofitForDebug(baseUrl: String): Retrofit {
            val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d("OkHttp", message) })
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val httpClientBuilder = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .retryOnConnectionFailure(false)
                    .connectionPool(ConnectionPool(10, 10, TimeUnit.SECONDS))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .hostnameVerifier(SSLSocketClient.getHostnameVerifier())

            // Asks the system proxy selector which proxy it would use for a fixed HTTP address,
            // and uses the first one unless it is a direct connection.
            val proxies = ProxySelector.getDefault().select(URI.create("http://www.google.com"))
            if (proxies.count() > 0 && proxies[0] != Proxy.NO_PROXY) {
                httpClientBuilder.proxy(proxies[0])
            }

            // Same headers and monitoring as the release client.
            addHeaders(httpClientBuilder)

            val httpClient = httpClientBuilder.build()

            return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build()
        }

        /**
         * The interceptor runs on OkHttp's threads for every request, so values such as kiosk mode
         * and locale are read at send time.
         */
        private fun addHeaders(httpClientBuilder: OkHttpClient.Builder) {
            httpClientBuilder.addInterceptor { chain ->
                val request = chain.request()
                val newRequest = request.newBuilder()

                // Sent as the string "true" or "false" according to the current kiosk mode
                // setting.
                newRequest.header("X-Nu-Kiosk-Mode", if (App.instance.mainManager.kioskMode) "true" else "false")
                // Only the language code is sent, for example "en", without the region.
                newRequest.header("Accept-Language", Locale.getDefault().language)
                newRequest.header("X-App", "BoxOffice")
                newRequest.header("X-App-Version", BuildConfig.VERSION_NAME)
                // Falls back to "unknown" when the id cannot be read.
                newRequest.header("X-Device-Id", getDeviceId() ?: "unknown")

                // For example, SDK level 33 with release "13" gives "33 (13)".
                val os = Build.VERSION.SDK_INT.toString() + " (" + Build.VERSION.RELEASE + ")"
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                newRequest.header("X-Device-Os-Version", os)
                newRequest.header("X-Device-Os", "Android")
                newRequest.header("X-Device-Manufacturer", manufacturer)
                newRequest.header("X-Device-Model", model)

                // Stats are read before this request is sent, so the header describes earlier
                // traffic to that URL.
                val metrics = networkMonitor.getStatsForUrl(request.url)
                Log.i("requestStats", request.url.toString() + " stats: " + metrics)
                newRequest.header("X-Performance-Metrics", metrics)

                val req = newRequest.build()
                // The random id ties the sent event to its later response or failure record.
                val requestId = UUID.randomUUID().toString()
                networkMonitor.requestSent(requestId, req.url)

                try {
                    // The response code is recorded for any status, including errors.
                    val result = chain.proceed(req)
                    networkMonitor.requestGotResponse(requestId, result.code)
                    result
                } catch (e: Exception) {
                    // The exception's class name is recorded, then the exception is rethrown so
                    // Retrofit still sees the failure.
                    networkMonitor.requestFailed(requestId, e::class.java.simpleName)
                    throw e
                }
            }
        }

        /**
         * Reads the secure Android id from the app context; null if the context or lookup throws.
         */
        fun getDeviceId(): String? {
            try {
                val context = App.context
                return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (ignore: Exception) {
                // ignore
            }
            return null
        }

        /**
         * Gives the same "Bearer " format as the token getter, for tokens that did not come from
         * the signed-in user.
         */
        fun addTokenPrefix(token: String): String {
            return "Bearer $token"
        }

        // Known modifiers map to alternative ports; any other value is used as the URL itself
        fun getBaseUrlWithModifier(serverModifier: String?): String {
            return when(serverModifier) {
                "s" -> getUrlWithPort("8443")
                "t" -> getUrlWithPort("2053")
                "u" -> getUrlWithPort("2096")
                // No modifier means the default server.
                null -> baseUrl
                else -> serverModifier
            }
        }

        private fun getUrlWithPort(port: String): String {
            // Drops the last character, taken to be the trailing slash, and appends the port and a
            // new slash.
            return "${baseUrl.substring(0, baseUrl.length - 1)}:$port/"
        }
    }
}
