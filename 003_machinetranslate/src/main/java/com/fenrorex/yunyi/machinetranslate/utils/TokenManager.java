/*
 * Fetches and caches access tokens for the zh-en and en-zh apps, each stored in one shared map
 * under its own key. The public getters decide from the cached token's lifetime and age whether to
 * reuse it or call the matching private fetch method. That method blocks on a Retrofit request,
 * parses the reply with Gson and replaces the map entry on success. A single lazily created
 * instance holds the map, so cached tokens live as long as that instance.
 */
package com.fenrorex.yunyi.machinetranslate.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenrorex.yunyi.machinetranslate.ITokenService;
import com.fenrorex.yunyi.machinetranslate.YunyiMachineConstant;
import com.fenrorex.yunyi.machinetranslate.entity.BodyContent;
import com.fenrorex.yunyi.machinetranslate.entity.Token;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TokenManager {
    private Context mContext;
    private static TokenManager tokenManager;

    /**
     * Holds at most one token per direction; a successful fetch overwrites the entry, and a failed
     * one leaves the previous entry in place.
     */
    private Map<String,Token> tokenMap = new HashMap<String,Token>();
    public static final String ZH_EN_TOKENMAP_KEY = "zh_en_tokenmap_key";
    public static final String EN_ZH_TOKENMAP_KEY = "en_zh_tokenmap_key";


    /**单例模式，获取TokenManager*/
    public static TokenManager getInstance(Context context){
        // The first caller's context is kept; contexts passed in later calls are ignored.
        if(tokenManager == null){
            tokenManager = new TokenManager(context);
        }
        return tokenManager;
    }

    //Retrofit对象，用以获取云译翻译Token
    private ITokenService tokenService;
    private TokenManager(Context mContext){
        this.mContext = mContext;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(YunyiMachineConstant.PATH_YUNYI_TOKEN)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        tokenService = retrofit.create(ITokenService.class);
    }
    /**
     * Age is elapsedRealtime minus the fetch stamp, compared with (lifetime - 3600) seconds. When
     * no token is cached, or its lifetime is 3600 s or less, a new one is always fetched. With
     * lifetime 7200 the cached token is returned until it is 3600 s old; after that, age is also
     * past 600 s, so a new token is fetched and stored but the old one is returned. With lifetime
     * 4000 the window opens at 400 s, and between 400 and 600 s the freshly fetched token itself
     * is returned.
     */
    public Token getZh_enToken(){
        if(tokenMap.containsKey(ZH_EN_TOKENMAP_KEY)){
            //获取
            Token tmpToken = tokenMap.get(ZH_EN_TOKENMAP_KEY);
            //获取Token成功，判定Token的有效期
            if(tmpToken != null && tmpToken.getEffectiveTime() > 3600){
                //当系统时间还在Token有效期内，直接返回Token
                if((SystemClock.elapsedRealtime() - tmpToken.getTimeStamp()) > (tmpToken.getEffectiveTime() - 3600) * 1000){
                    //Token即将过期：距获取已达600时提前预约一个Token并返回原Token，否则重新申请Token
                    if((SystemClock.elapsedRealtime() - tmpToken.getTimeStamp()) >= 600 * 1000){
                        //提前预约一个Token
                        getZh_enServiceToken();
                        // The fetch above has already replaced the map entry if it succeeded, so
                        // the next call sees the new token.
                        return tmpToken;
                    }else{
                        // May return null if the fetch fails; the old entry then stays cached.
                        return getZh_enServiceToken();
                    }
                }else{
                    return tmpToken;
                }

            }else {
                return getZh_enServiceToken();
            }
        }else{//直接向服务器预约Token，尚未预约过
            return getZh_enServiceToken();
        }
    }

    /** zh_en 向服务器申请Token */
    private Token getZh_enServiceToken(){
        // Stays null on a non-200 status, an empty reply, a reply without accessToken, or an
        // IOException.
        Token token = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getAccessTokenByApp");
        map.put("appid", "YOUR_ZH_EN_APP_ID");
        map.put("appsecret", "YOUR_ZH_EN_APP_SECRET");
        Call<String> call = tokenService.getZh_enToken(map);
        try {
            // Runs synchronously on the caller's thread.
            Response<String> response = call.execute();
            if (response.code() == 200) {
                String content = response.body();
                //获取Token成功，解析Token，存储Token，用于翻译接口
                if (!TextUtils.isEmpty(content) && content.contains("accessToken")) {
                    Gson gson = new Gson();
                    // Gson maps JSON numbers inside an Object[] to Double, which is why the
                    // lifetime element is cast to Double.
                    BodyContent bodyContent = gson.fromJson(content, new TypeToken<BodyContent>() {}.getType());
                    Object[] accessToken = bodyContent.getAccessToken();
                    if(accessToken != null && accessToken.length > 0){
                        String tokenStr = (String) accessToken[0];
                        Double effectiveTime = (Double) accessToken[1];
                        token = new Token();
                        token.setTokenId(tokenStr);
                        token.setEffectiveTime(effectiveTime);
                        // Stamped with elapsedRealtime, which keeps counting during sleep and
                        // ignores wall-clock changes, matching the age checks in the getters.
                        token.setTimeStamp(SystemClock.elapsedRealtime());
                        if(tokenMap == null){
                            tokenMap = new HashMap<String,Token>();
                        }
                        tokenMap.put(ZH_EN_TOKENMAP_KEY, token);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }




    /**
     * Same reuse rules as getZh_enToken, applied to the en-zh entry and its fetch method.
     */
    public Token getEn_zhToken(){
        if(tokenMap.containsKey(EN_ZH_TOKENMAP_KEY)){
            //获取
            Token tmpToken = tokenMap.get(EN_ZH_TOKENMAP_KEY);
            //获取Token成功，判定Token的有效期
            if(tmpToken != null && tmpToken.getEffectiveTime() > 3600){
                //当系统时间还在Token有效期内，直接返回Token
                if((SystemClock.elapsedRealtime() - tmpToken.getTimeStamp()) > (tmpToken.getEffectiveTime() - 3600) * 1000){
                    //Token即将过期：距获取已达600时提前预约一个Token并返回原Token，否则重新申请Token
                    if((SystemClock.elapsedRealtime() - tmpToken.getTimeStamp()) >= 600 * 1000){
                        //提前预约一个Token
                        getEn_zhServiceToken();
                        return tmpToken;
                    }else{
                        return getEn_zhServiceToken();
                    }
                }else{
                    return tmpToken;
                }

            }else {
                return getEn_zhServiceToken();
            }
        }else{//直接向服务器预约Token，尚未预约过
            return getEn_zhServiceToken();
        }
    }

    /** en_zh 向服务器申请Token */
    private Token getEn_zhServiceToken(){
        // Mirrors getZh_enServiceToken with the en-zh app credentials and stores the result under
        // EN_ZH_TOKENMAP_KEY.
        Token token = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getAccessTokenByApp");
        map.put("appid", "YOUR_EN_ZH_APP_ID");
        map.put("appsecret", "YOUR_EN_ZH_APP_SECRET");
        Call<String> call = tokenService.getEn_zhToken(map);
        try {
            Response<String> response = call.execute();
            if (response.code() == 200) {
                String content = response.body();
                //获取Token成功，解析Token，存储Token，用于翻译接口
                if (!TextUtils.isEmpty(content) && content.contains("accessToken")) {
                    Gson gson = new Gson();
                    BodyContent bodyContent = gson.fromJson(content, new TypeToken<BodyContent>() {}.getType());
                    Object[] accessToken = bodyContent.getAccessToken();
                    if(accessToken != null && accessToken.length > 0){
                        String tokenStr = (String) accessToken[0];
                        Double effectiveTime = (Double) accessToken[1];
                        token = new Token();
                        token.setTokenId(tokenStr);
                        token.setEffectiveTime(effectiveTime);
                        token.setTimeStamp(SystemClock.elapsedRealtime());
                        if(tokenMap == null){
                            tokenMap = new HashMap<String,Token>();
                        }
                        tokenMap.put(EN_ZH_TOKENMAP_KEY, token);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }


}
