/*
 * Streams audio to a speech recognition server over a websocket and turns its text replies into
 * callbacks. startRecognize stores the Config and connects on the shared recognition executor.
 * putAudio sends each chunk as a length line followed by raw bytes. stopRecognize sends a stop
 * marker and arms a six-second timeout, and the next final result then closes the socket and
 * reports onFinished. Connection state sits in an AtomicInteger shared by executor work and
 * websocket callbacks, and a socket that closes during recognition triggers either a reconnect or
 * an error, depending on the mode.
 */
package com.fenrorex.yunyi.recognize

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.yunyi.recognize.entity.ASRReply
import com.fenrorex.yunyi.recognize.entity.Config
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import java.net.URI
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class WSChannel constructor(context: Context) {

    //region fields
    private val TAG = this.javaClass.name
    private val PUNC_REGEX = "[!:;,.?！………；：。， 、？]"
    private var mClient : WebSocketClient? = null
    private var sessionId : Int = 0
    private var mLangId : Int = 0

    private val STATE_DISCONNECTED = 2//未连接
    private val STATE_CONNECTING = 1//正在连接
    private val STATE_CONNECTED = 0//已连接
    /**
     * Only compareAndSet in wsconnect moves disconnected to connecting, so just one connect
     * attempt can be in flight.
     */
    private val mState = AtomicInteger(STATE_DISCONNECTED)
    private var errorCode : Int = -1
    /**
     * Copied from the Config; each RecognitionResult receives recogMode == 1 as one of its flags.
     */
    private var recogMode : Int = -1

    private var mConfig : Config? = null
    /**
     * True from startRecognize until stopRecognize; it gates reconnects in onClose, restarts in
     * sendMessage, and whether a final result ends the session.
     */
    private var isRecognizing : Boolean = false
    private var isConfig : Boolean = false
    private val contextRef = WeakReference<Context>(context)
    /**
     * Built without a Looper argument, so it posts onFinished to the Looper of the thread that
     * constructed this channel.
     */
    private val handler = Handler()
    var iCallback : ICallback? = null
    private var mTimer : Timer? = null
    /**
     * Uptime of the last accepted reset, used to throttle restarts.
     */
    private var lastReset: Long = 0L
    //endregion

    //region timeout
    private fun startTimeout() {
        // Any earlier timer is cancelled so only one timeout is pending; a cancelled Timer can't
        // be rescheduled, hence a new one.
        mTimer?.cancel()
        mTimer = Timer()
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                Logger.i("websocket timeout : $sessionId")
                // Fires when no final result arrives within 6 seconds of arming: reports 5015 for
                // the current session and drops the socket.
                iCallback?.onError(sessionId, 5015)
                disconnect()
            }
        }, 1000L * 6)
    }

    private fun stopTimeout() {
        // Only cancels; the Timer stays in mTimer until startTimeout replaces it.
        mTimer?.cancel()
    }

    //endregion

    //region json
    private inline fun <reified T> genericType() = object : TypeToken<T>() {}.type
    //endregion

    //region url
    private fun getServiceUrl(): String? {
        var url: String ?= null
        mConfig?.let {
            // Maps the configured language id to the server's language code, falling back to zh-cn
            // when no mapping is found; the target language is sent empty.
            val srcLang = ConfigUtils.getRecognizeISO(14, it.language.id)?.getLanguage() ?: "zh-cn"
            url = Constants.getRecognizeUrl(srcLang, "")
        }
        // Null when no Config has been set, which wsconnect treats as a failed connect.
        return url
    }

    /**
     * connect to server
     */
    private fun wsconnect() {
        // Runs on the recognition executor, the same one sends are submitted to.
        getThread().execute {
            Logger.i("start connect, $mState")
            // Callers that lose this race skip straight to waiting on the attempt already in
            // flight.
            if (mState.compareAndSet(STATE_DISCONNECTED, STATE_CONNECTING)) {
                try {
                    val url = getServiceUrl()
                    Logger.i("connect ${url?.substringBefore("&key=")}")
                    if (null != url && url.isNotEmpty()) {
                        val uri = URI(url)
                        // Each attempt gets a fresh client; its onOpen or onClose moves the state
                        // off connecting.
                        mClient = MyWebsocketClient(uri)
                        mClient?.connect()
                    }
                    else {
                        mState.set(STATE_DISCONNECTED)
                        Logger.w("websocket, get service url is null")
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    mState.set(STATE_DISCONNECTED)
                }
            }
            // Blocks this executor thread while the state stays connecting, so work queued behind
            // it tends to find an open socket; 3000 ms gives 300 polls of 10 ms.
            waitConnected(1000 * 3)
        }
    }

    private fun waitConnected(timeMS: Long) {
        var count = timeMS / 10
        // Exits early once the state leaves connecting, or after count polls.
        while (mState.get() == STATE_CONNECTING && count-- > 0) {
            sleep(10)
        }
    }

    private fun sleep(timeMS : Long) {
        try {
            Thread.sleep(timeMS)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region open,close
    fun destroy() {
        // Stops the session, closes the socket, then cancels the timeout that stopRecognize armed.
        stopRecognize()
        disconnect()
        stopTimeout()
    }

    private fun disconnect() {
        // The state is set before closing, so a following wsconnect can start a fresh client
        // without waiting for onClose.
        mState.set(STATE_DISCONNECTED)
        mClient?.close()
        Logger.i("disconnect")
    }
    //endregion

    //region recognize api
    fun startRecognize(params : Config) {
        // Fields are stored before connecting because getServiceUrl and the reply handlers read
        // mConfig from other threads.
        sessionId = params.sessionId
        recogMode = params.recogMode
        mLangId = params.language.id
        mConfig = params
        // The connect is only queued here; the flags below are set at once, so putAudio calls made
        // now queue behind the connect wait.
        wsconnect()
        //服务配置
        isConfig = true
        isRecognizing = true
    }

    fun stopRecognize() {
        // Only the first call after a start sends the stop marker; repeated calls do nothing.
        if (isRecognizing) {
            isRecognizing = false//取消录音
            // The timeout is armed before the stop marker is queued, so a server that never
            // answers still ends the session.
            startTimeout()
            sendMessage(mConfig, "==stop==\n")
            Logger.i("stop recognize")
        }
    }

    private fun reset(config: Config?) {
        if (null != config && isRecognizing) {
            // Restarts at most once per second; a call 400 ms after the last accepted one is
            // dropped.
            if ((SystemClock.uptimeMillis() - lastReset) < 1000) {
                return
            }
            lastReset = SystemClock.uptimeMillis()
            startRecognize(config)
        }
    }

    private fun sendMessage(config: Config?, message: String) {
        sendMessage(config, message.toByteArray(Charsets.UTF_8))
    }

    private fun sendMessage(config: Config?, data: ByteArray) : Int {
        getThread().execute {
            // sessionId is an Int, so this is null only when config is null, that is, before any
            // startRecognize.
            if (null != config?.sessionId) {
                if (null != mClient && mClient!!.isOpen) {
                    try {
                        if (mClient?.isOpen!!) {
                            mClient?.send(data)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Logger.w("websocket, did not open, restart recognize")
                    // Discards every task still queued on the executor, such as pending audio
                    // chunks, before restarting.
                    getThread().queue.clear()
                    if (isRecognizing && mConfig != null) {//重启
                        // The restart reconnects asynchronously; this send's data is not resent.
                        startRecognize(mConfig!!)
                    }
                }
            }
            else {
                Logger.i("send message, session is null")
            }
        }
        // The send happens later on the executor, so its outcome isn't known here.
        return 0
    }

    private fun print(bytes: ByteArray) {
        val buffer = StringBuilder()
        bytes.forEach {
            buffer.append(it).append(" ")
        }
        Logger.i(buffer.toString())
    }

    fun putAudio(audio: ByteArray) {
        val length = audio.size
        // Empty chunks are skipped, so a zero length line is never sent.
        if (length > 0) {
            // length line first, then the raw audio bytes
            sendMessage(mConfig, "$length\n")
            sendMessage(mConfig, audio)
        }
    }
    //endregion

    //region api reply
    private fun handleReply(message: String) {
        Logger.i("reply : $message")
        try {
            // Compared against the whole message, so the end marker counts only when it arrives
            // alone, with its trailing newline.
            when (message) {
                Constants.COMPLETED -> {
                    Logger.i("websocket complted")
                }
                else -> {
                    val tokenType = genericType<ASRReply>()
                    val reply: ASRReply = GsonFactory.getGson().fromJson<ASRReply>(message, tokenType)
                    Logger.i("status : ${reply.status}, content : ${reply.srcResult}")
                    // Status const marks a final result; any other status is passed on as interim
                    // text.
                    when (reply.status) {
                        Constants.CONST -> {
                            val language = getLanguage(getLangId())
                            val result = RecognitionResult(
                                    language,
                                    reply.srcResult,
                                    getSessionId(),
                                    recogMode == 1,
                                    true)
                            iCallback?.onResult(result)
                            // After stop, a final result ends the session: the timeout is
                            // cancelled, the socket closed, and onFinished posted 60 ms later.
                            if (!isRecognizing) {
                                stopTimeout()
                                disconnect()
                                handler.postDelayed({
                                    iCallback?.onFinished(getSessionId())
                                }, 60)
                            }
                        }
                        else -> {
                            iCallback?.onInterimResults(getSessionId(), getLangId(), reply.srcResult)
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            // Any parse or callback exception is reported as 1002 for the current session.
            iCallback?.onError(getSessionId(), 1002)
        }
    }
    //endregion

    //region private method
    private fun getLangId() : Int {
        // Returns -1 when no Config has been set.
        return mConfig?.language?.id ?: -1
    }

    internal fun getSessionId() : Int {
        return mConfig?.sessionId ?: -1
    }

    private fun getLanguage(id: Int) : Language {
        // Reuses the configured Language when the ids match; otherwise it looks the id up through
        // the context, or returns an empty Language once the context is gone.
        if (mConfig != null && mConfig?.language != null && mConfig?.language!!.id == id) {
            return mConfig?.language!!
        }
        val context = contextRef.get()
        return if (null != context) {
            ConfigUtils.getLanguage(context, id)!!
        }
        else Language()
    }

    private fun isStreamRecord() : Boolean {
        // recogMode 1 is the mode in which closes during recognition reconnect instead of
        // reporting errors.
        return mConfig?.recogMode == 1
    }

    private fun getThread() : ThreadPoolExecutor {
        // The connect, sends and restarts are all submitted to the executor returned here.
        return ExecutorManager.build().recognitionThread
    }
    //endregion

    //region websocket
    private inner class MyWebsocketClient(serverUri: URI) : WebSocketClient(serverUri) {

        override fun onOpen(handshakedata: ServerHandshake?) {
            // Leaving the connecting state releases waitConnected's polling loop.
            mState.set(STATE_CONNECTED)
            iCallback?.onConnected()
            Logger.i("onOpen ${handshakedata?.httpStatus}, ${handshakedata?.httpStatusMessage}")
        }

        override fun onMessage(message: String?) {
            Logger.i("onMessage : $message")
            message?.let { handleReply(it) }
        }

        override fun onMessage(bytes: ByteBuffer?) {
            bytes?.also {
                // Decodes the buffer's whole backing array as UTF-8, ignoring its position and
                // limit.
                val message = String(it.array(), Charsets.UTF_8)
                handleReply(message)
            }
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            mState.set(STATE_DISCONNECTED)
            Logger.i("onClose $code, $reason, $reason")
            // In mode 1, a close while recognizing reconnects; otherwise the owner gets
            // onDisconnected, plus error 1007 if recognition was still running.
            if (isStreamRecord()) {
                if (isRecognizing) {
                    wsconnect()
                }
            }
            else {
                iCallback?.onDisconnected()
                if (isRecognizing) {
                    iCallback?.onError(sessionId, 1007)
                }
            }
        }

        override fun onError(ex: Exception?) {
            Logger.i("onError : $ex")
            iCallback?.onError(sessionId, 1007)
            // In mode 1 the socket is left alone while recognizing, so onClose can reconnect; in
            // every other case the timeout is cancelled and the socket dropped.
            if (!isStreamRecord() || !isRecognizing) {
                stopTimeout()
                disconnect()
            }
        }
    }
    //endregion
}
