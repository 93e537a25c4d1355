/*
 * Two Retrofit token requests to the same auth path, each taking its query parameters from a map
 * and returning the raw body.
 */
package com.fenrorex.yunyi.machinetranslate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ITokenService {

    //汉译英应用与英译汉应用的Token
    @GET("api/v3.0/auth")
    Call<String> getZh_enToken(@QueryMap Map<String, String> map);
    @GET("api/v3.0/auth")
    Call<String> getEn_zhToken(@QueryMap Map<String, String> map);
}
