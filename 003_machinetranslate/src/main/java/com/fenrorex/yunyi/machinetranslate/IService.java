/*
 * Retrofit GET to nmt whose query parameters come from the map; the body is returned as a plain
 * string.
 */
package com.fenrorex.yunyi.machinetranslate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IService {
    //定义一个GET请求，路径为nmt
    @GET("nmt")
    Call<String> translate(@QueryMap Map<String, String> map);

}
