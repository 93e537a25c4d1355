/*
 * Retrofit GET endpoint that sends translation parameters as a query and returns the body.
 */
package com.fenrorex.yunyi.machinetranslate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IService {

    @GET("api/v3.0/translate")
    Call<String> translate(@QueryMap Map<String, String> paramsMap);

}
