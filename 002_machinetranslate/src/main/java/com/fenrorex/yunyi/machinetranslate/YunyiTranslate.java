/*
 * Translates text through a remote service behind the ITranslate interface. The constructor builds
 * a Retrofit client and starts a background token fetch. translate looks up both languages, picks
 * an access token from TokenManager by language pair, and sends one blocking GET with fixed type
 * and domain. It then maps the reply to a TransResult whose state is 0 on success or an error code
 * otherwise.
 */
package com.fenrorex.yunyi.machinetranslate;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.logger.Logger;
import com.fenrorex.universal.entity.iso.LanguageISO;
import com.fenrorex.universal.entity.translate.Result;
import com.fenrorex.universal.entity.translate.TransResult;
import com.fenrorex.universal.translate.ITranslate;
import com.fenrorex.universal.utils.ConfigUtils;
import com.fenrorex.yunyi.machinetranslate.entity.Token;
import com.fenrorex.yunyi.machinetranslate.utils.TokenManager;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class YunyiTranslate implements ITranslate {
    private Context mContext;

    public YunyiTranslate(final Context context) {
        this.mContext = context;
        // ScalarsConverterFactory makes IService return the body as a plain String, and Retrofit
        // requires the base URL to end with a slash.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(YunyiConstant.PATH_YUNYI_TRANSLATE)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        this.translate = retrofit.create(IService.class);
        // Prefetch the zh->en token in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned token is discarded, and the new thread keeps this call from
                // blocking the constructor.
                TokenManager manager = TokenManager.getInstance(context);
                manager.getZh_enToken();
            }
        }).start();
    }

    @Override
    public void onDestroy() {

    }
    @Override
    public void retryCount(int count) {
    }

    private IService translate;


    /**
     * This is reset to 0 at the start of each translate call and copied into its TransResult.
     */
    int state = 0;
    @Override
    public TransResult translate(int sessionId, String content, int from, int to) {
        state = 0;
        LanguageISO source = this.getLanguage(from);
        LanguageISO target = this.getLanguage(to);
        // The single slot stays null on every failure and is filled only by a real translation.
        Result[] results = new Result[1];
        // A missing or blank language code gives state 58001 without any network call.
        if (source == null || target == null || TextUtils.isEmpty(source.getLanguage()) || TextUtils.isEmpty(target.getLanguage())) {
            state = 58001;
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "text");
            params.put("srclang", source.getLanguage());
            params.put("tgtlang", target.getLanguage());
            params.put("domain", "medicine");
            params.put("src", content);
            TokenManager tokenManager = TokenManager.getInstance(mContext);
            Token token = null;
            // Only the id pairs 0 to 3 and 3 to 0 get a token; any other pair leaves token null
            // and returns 59001.
            if (source.getLangId() == 0 && target.getLangId() == 3) {
                token = tokenManager.getZh_enToken();
            } else if (source.getLangId() == 3 && target.getLangId() == 0) {
                token = tokenManager.getEn_zhToken();
            }
            if (token == null) {
                Logger.e("yunyimachineTranslate fail  token is null");
                state = 59001;
                return new TransResult(sessionId, source.getLanguage(), target.getLanguage(), state, "", results);
            }
            params.put("accesstoken", token.getTokenId());

            Call<String> call = translate.translate(params);
            try {
                // execute blocks the calling thread until the reply or an IOException arrives, so
                // translate must not run on Android's main thread.
                Response<String> response = call.execute();

                // Any status other than 200, even another 2xx, gives 59001 without reading the
                // body.
                if (response.code() == 200) {
                    String result = response.body();
                    Logger.d("yunyitranslate result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The server reports errors as a body starting with "[ERR]"
                        if (result.length()>=5 && result.substring(0,5).equals("[ERR]")){
                            state = 59000;
                            Logger.e("yunyi translate fail,result =" + result);
                        }else {
                            state = 0;
                            Result tempResult = new Result();
                            tempResult.setDst(result);
                            tempResult.setSrc(content);
                            results[0] = tempResult;
                        }

                    } else {
                        state = 59001;
                        Logger.e("yunyi translate fail,result is null" + result);
                    }
                } else {
                    state = 59001;
                }


            } catch (IOException e) {
                e.printStackTrace();
                state = 59001;
            }
        }
        Logger.i("state:" + state);
        // source and target can be null only on the 58001 path, which is why these guards are
        // needed.
        return new TransResult(sessionId, source != null ? source.getLanguage() : null,
                target != null ? target.getLanguage() : null, state, "", results);
    }

    /**
     * With from "a", to "b" and content "x", this returns "a_b&src=x"; it returns null if either
     * language is null.
     */
    private String getParams(String content, String from, String to) {
        if (from != null && to != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(from).append("_").append(to).append("&src=").append(content);
            return stringBuffer.toString();
        } else {
            return null;
        }
    }

    private LanguageISO getLanguage(int id) {
        // A null result here makes translate report 58001.
        return ConfigUtils.INSTANCE.getTranslateISO(this.mContext, 14, id);
    }
}
