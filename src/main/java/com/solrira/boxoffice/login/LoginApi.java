/*
 * Retrofit interface that POSTs the credential map as the request body to login and asks for a
 * JSON reply.
 */
package com.solrira.boxoffice.login;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginApi {
    @Headers("Accept: application/json")
    @POST("login")
    Call<LoginResponse> login(@Body Map<String, String> data);
}
