/*
 * Translates text with a blocking Retrofit GET to the nmt endpoint and maps the outcome to a
 * numeric state inside a TransResult. The constructor builds the service once with a scalars
 * converter, so the reply arrives as plain text. translate() resolves both language ids through
 * ConfigUtils, sends the request on the calling thread and inspects the body. The state field is
 * overwritten on every call and carries the code returned to the caller.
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
import com.fenrorex.yunyi.machinetranslate.utils.TokenManager;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 云译机器翻译 machinetranslate
 */

public class YunyiMachineTranslate implements ITranslate {
    private Context mContext;

    public YunyiMachineTranslate(Context context) {
        mContext = context;

        // The scalars converter makes Call<String> return the body unparsed, which translate()
        // needs in order to check the [ERR] prefix itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(YunyiMachineConstant.PATH_YUNYI_TRANSLATE)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        translate = retrofit.create(IService.class);
    }

    @Override
    public void retryCount(int count) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Status of the latest translate() call; it is reset to 0 at the start of each call, so it
     * only describes the most recent request.
     */
    int state = 0;
    private IService translate;

    /**
     * translate
     *
     * @param session  sessionNumber
     * @param content  need translate content
     * @param fromLang from which languageID
     * @param toLang   to which languageID
     * @return State 0 翻译成功   58001 srcLang dstLang 有一个出现问题导致请求参数异常
     * 59000 接口调用成功,返回翻译结果失败   59001 接口调用出错
     */
    @Override
    public TransResult translate(int session, String content, int fromLang, int toLang) {
        state = 0;

        LanguageISO srcLang = getLanguage(fromLang);
        LanguageISO dstLang = getLanguage(toLang);
        // One-slot array handed to TransResult; the slot stays null unless a translation succeeds.
        Result[] translateResult = new Result[1];
       // Both languages must resolve to a non-empty code, else no request is made and state
       // becomes 58001.
       if(srcLang != null && dstLang != null && !TextUtils.isEmpty(srcLang.getLanguage()) && !TextUtils.isEmpty(dstLang.getLanguage())){
           HashMap<String, String> map = new HashMap<>();
           // The pair is joined with an underscore: source code a and target b give lang=a_b.
           map.put("lang", srcLang.getLanguage() + "_" +dstLang.getLanguage());
           map.put("domain", "medicine");
           map.put("src", content);
           TokenManager.getInstance(mContext);
           Call<String> call = translate.translate(map);
           try {
               // execute() is synchronous and blocks the caller until a response arrives or an
               // IOException is thrown.
               Response<String> response = call.execute();
               // Only HTTP 200 is treated as a reply; any other code gives 59001.
               if (response.code() == 200) {
                   String resultContent = response.body();
                   Logger.d("yunyitranslate result:" + resultContent);
                   if(!TextUtils.isEmpty(resultContent)){
                       String sub = "";
                       // Bodies shorter than five characters cannot carry the [ERR] prefix and are
                       // accepted as they are: "ok" becomes the translation, while "[ERR] x"
                       // yields 59000 and no result.
                       if(resultContent.length() >= 5){
                           sub = resultContent.substring(0, 5);
                           if(sub.equals("[ERR]")){
                               state = 59000;
                               Logger.e("yunyi translate fail,result =" + resultContent);
                           }else {
                               state = 0;
                               Result result = new Result();
                               result.setDst(resultContent);
                               result.setSrc(content);
                               translateResult[0] = result;
                           }
                       }else {
                           state = 0;
                           Result result = new Result();
                           result.setDst(resultContent);
                           result.setSrc(content);
                           translateResult[0] = result;
                       }

                   }else {// 翻译结果为null
                       // An empty or null body with HTTP 200 is reported like a transport failure,
                       // as 59001.
                       state = 59001;
                       Logger.e("yunyi translate fail,result is null" + resultContent);
                   }
               }else {//翻译失败
                   state = 59001;
               }
           } catch (IOException e) {
               e.printStackTrace();
               // A network or I/O failure also maps to 59001, leaving the result slot null.
               state = 59001;
           }

       }else {
           state = 58001;
       }
        Logger.i("state:" + state);
        // Unresolved languages are reported as empty strings, and the message argument is always
        // empty here.
        return new TransResult(session, srcLang != null ? srcLang.getLanguage() : "", dstLang != null ? dstLang.getLanguage() : "", state, "", translateResult);
    }


    private String getParams(String content, String srcLang, String dstLang) {
        if (srcLang == null || dstLang == null)
            return null;
        StringBuffer buffer = new StringBuffer();
        buffer.append(srcLang).append("_").append(dstLang).append("&src=").append(content);
        return buffer.toString();
    }

    /**
     * Looks up the language by id through ConfigUtils with the fixed argument 14; a null result is
     * treated by translate() as 58001.
     */
    private LanguageISO getLanguage(int languageId) {
        return ConfigUtils.INSTANCE.getTranslateISO(mContext, 14, languageId);
    }
}
