/*
 * Declares the HTTP endpoints as a Retrofit interface, so callers never assemble URLs, headers or
 * bodies by hand. Every method except getVersionCheck takes the Authorization header value as a
 * parameter, so each caller must supply the token on every request. Suspend methods return a
 * Response that the caller checks for success inside a coroutine. The other methods return a Call
 * that does nothing until it is executed or enqueued. POST bodies are free-form maps that the
 * Retrofit instance's converter serialises.
 */
package com.solrira.boxoffice.api

import com.solrira.boxoffice.apphealth.VersionCheckResult
import com.solrira.boxoffice.login.User
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ExternalApi {

    @GET("events")
    @Headers("Accept: application/json")
    suspend fun events(
        @Header("Authorization") token: String,
        @Query("onlyOnSale") onlyOnSale: Boolean,
        @Query("onlyUnseatedItems") onlyUnseatedItems: Boolean,
        @Query("offset") offset: Long?,
        @Query("limit") limit: Int
    ): Response<EventsResponse>

    /**
     * Either nullable query parameter is omitted from the URL when null rather than sent as an
     * empty value.
     */
    @GET("customer")
    @Headers("Accept: application/json")
    fun customer(
        @Query("id") id: String?,
        @Query("include") include: String?,
        @Header("Authorization") token: String
    ): Call<CustomerResponse>

    @GET("currencies")
    @Headers("Accept: application/json")
    fun getCurrencies(
        @Header("Authorization") token: String
    ): Call<CurrenciesResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("orders/complete")
    suspend fun ordersComplete(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<OrderCompletionResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("orders/resend-confirmation")
    suspend fun resendConfirmation(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<RefundOrderResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("orders/refund")
    suspend fun refundOrder(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<RefundOrderResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("basket-items")
    suspend fun basketItems(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<BasketResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("basket-items/update")
    suspend fun basketItemsUpdate(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<BasketResponse>

    /**
     * The currency goes in the X-NU-CURRENCY-ID header. When it is null, Retrofit sends no such
     * header. The other basket calls never send it.
     */
    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("basket-items/destroy")
    suspend fun basketItemsDestroy(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>,
        @Header("X-NU-CURRENCY-ID") currency: Long?
    ): Response<BasketResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("basket/discounts")
    suspend fun addDiscount(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<BasketResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("checkout/create-payment-intent")
    suspend fun createPaymentIntent(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<CreatePaymentIntentResponse>

    /**
     * Returns the raw ResponseBody, so nothing is parsed into a model. Callers judge the outcome
     * from the status code or by reading the body themselves.
     */
    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("checkout/capture-payment-intent")
    suspend fun capturePaymentIntent(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<ResponseBody>

    /**
     * A null limit or query is left out of the URL, so both filters are optional.
     */
    @GET("orders")
    @Headers("Accept: application/json")
    suspend fun orders(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int?,
        @Query("query") search: String?
    ): Response<OrdersResponse>

    @GET("order")
    @Headers("Accept: application/json")
    suspend fun order(
        @Header("Authorization") token: String,
        @Query("orderId") orderId: String,
        @Query("include") include: String
    ): Response<OrderDetails>

    /**
     * Like capturePaymentIntent, this returns an unparsed body.
     */
    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("orders/admit-tickets")
    suspend fun admitTickets(
        @Header("Authorization") token: String,
        @Body data: Map<String, Any?>
    ): Response<ResponseBody>

    /**
     * Returns a Call, so the caller chooses between a blocking execute and an asynchronous
     * enqueue. The body comes before the token here, unlike in the suspend POSTs.
     */
    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("wallets/nfc-download")
    fun walletDownload(
        @Body body: Map<String, Any?>,
        @Header("Authorization") token: String
    ): Call<WalletTransactionsResponse>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("wallets/nfc-download/confirm")
    fun walletDownloadConfirm(
        @Body body: Map<String, Any?>,
        @Header("Authorization") token: String
    ): Call<WalletTransactionsResponse>

    /**
     * Either a null types or a null offset is omitted from the query. The saleItems list in the
     * result is read into EventTicketsResponse.items.
     */
    @GET("sale-items")
    @Headers("Accept: application/json")
    fun eventTickets(
        @Header("Authorization") token: String,
        @Query("eventId") eventId: String,
        @Query("types") types: String?,
        @Query("offset") offset: Long?
    ): Call<EventTicketsResponse>

    /**
     * Here offset is non-null, so the caller must always pass an explicit position.
     */
    @GET("seating-plan-areas")
    @Headers("Accept: application/json")
    fun seatingPlanAreas(
        @Header("Authorization") token: String,
        @Query("eventId") eventId: String,
        @Query("hasAvailability") hasAvailability: Boolean,
        @Query("offset") offset: Long
    ): Call<SeatingPlanAreasResponse>

    @GET("config")
    @Headers("Accept: application/json")
    fun getConfig(
        @Header("Authorization") token: String
    ): Call<User>

    /**
     * Sends only the x-brand header and no Authorization header, so it needs no token. A null
     * brand sends no header at all.
     */
    @GET("version-check")
    @Headers("Accept: application/json")
    fun getVersionCheck(
        @Header("x-brand") brand: String?
    ): Call<VersionCheckResult>

    @JvmSuppressWildcards
    @Headers("Accept: application/json")
    @POST("tickets/pair")
    fun pairTicket(
        @Body pairData: Map<String, Any?>,
        @Header("Authorization") token: String
    ): Call<TicketPairingResponse>

    @GET("checkout/connection-token")
    @Headers("Accept: application/json")
    suspend fun getConnectionToken(
        @Header("Authorization") token: String
    ): Response<ConnectionTokenResponse>
}
