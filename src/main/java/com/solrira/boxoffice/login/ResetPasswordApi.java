/*
 * Retrofit interface that POSTs the given map to reset-password, sending the second argument as
 * the accept header value.
 */
package com.solrira.boxoffice.login;

import com.syvidex.nuentry.controllers.login.ResetPasswordResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ResetPasswordApi {
    @POST("reset-password")
    Call<ResetPasswordResponse> resetPassword(@Body Map<String, String> data, @Header("accept") String contentType);
}
