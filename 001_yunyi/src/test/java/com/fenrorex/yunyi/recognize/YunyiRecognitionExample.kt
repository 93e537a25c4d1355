/*
 * Runs one recognition from system properties and prints every callback it gets. A
 * RecognitionStandIn service is begun first, and a CloudStandIn is started only when a key
 * property is given, so the token lookup at the end has a server to ask. Unless mode is 2, the
 * file at the file property is read, written in 3200-byte chunks and then stopped; in mode 2 the
 * config carries only the path. The main looper is then idled until onFinished sets the flag or 10
 * seconds pass. Both services are stopped in finally, even if a step throws.
 */
package com.fenrorex.yunyi.recognize

import android.os.Looper
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.InterimRecognizeResult
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.RecognizeConfig
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.yunyi.translate.TokenManage
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CloudStandIn
import standin.RecognitionStandIn

/** The host's part, against the stand-ins: -Dfile=… -Dmode=0|1|2 -Dlang=0|3 [-Dkey=zh-cn_vi] (README). */
@RunWith(RobolectricTestRunner::class)
class YunyiRecognitionExample {

    @Volatile
    private var finished = false

    @Test
    fun run() {
        val service = RecognitionStandIn().begin()
        val key = System.getProperty("key")
        // Null when no key property is set, so no cloud is started and the token line at the end
        // is skipped.
        val cloud = key?.let { CloudStandIn().start() }
        try {
            val context = RuntimeEnvironment.getApplication()
            val mode = Integer.getInteger("mode", 0)
            val path = System.getProperty("file", "")
            val recognition = YunyiRecognition(context).callback(object : IRecognitionCallback {
                override fun onBeginSpeech(session: Int) = println("begin of speech")
                override fun onEndSpeech(session: Int) = println("end of speech")
                override fun onVolume(session: Int, volume: Int) = println("volume $volume")
                override fun onInterimResult(result: InterimRecognizeResult) = println("interim: $result")
                override fun onResult(result: RecognitionResult) = println("result: $result")
                override fun onError(session: Int, code: Int) = println("error $code")
                override fun onFinished(session: Int) {
                    println("finished")
                    finished = true
                }
            })
            // Session id 1. The lang property defaults to 0, and the !! throws if getLanguage
            // gives null for that id.
            recognition.startRecognition(RecognizeConfig(1, mode, ConfigUtils.getLanguage(context, Integer.getInteger("lang", 0))!!, path))
            if (mode != 2) {
                // A missing or unreadable file gives an empty array, so no audio is written but
                // stopRecognition is still called.
                val audio = FileUtils.fileToBytes(path) ?: ByteArray(0)
                // For a 10000-byte file the chunks start at 0, 3200, 6400 and 9600, and minOf cuts
                // the last one to 400 bytes.
                for (from in audio.indices step 3200) {
                    recognition.writeAudio(audio.copyOfRange(from, minOf(from + 3200, audio.size)))
                }
                recognition.stopRecognition()
            }
            val deadline = System.currentTimeMillis() + 10_000
            while (!finished && System.currentTimeMillis() < deadline) {
                // Robolectric's main looper runs posted work only when it is idled, so callbacks
                // posted there arrive only through this call.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            // This runs after the wait whether or not finished was reached.
            key?.let { println("token of $it: ${TokenManage().getToken(it)?.token}") }
        } finally {
            service.stop()
            cloud?.stop()
        }
    }
}
