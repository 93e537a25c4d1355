/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.translate;

import com.fenrorex.universal.entity.translate.TransResult;

public interface ITranslate {
    TransResult translate(int sessionId, String content, int from, int to);

    void retryCount(int count);

    void onDestroy();
}
