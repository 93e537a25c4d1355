/*
 * Checks YunyiRecognition's callbacks against a RecognitionStandIn service that is begun before
 * each test and stopped after it. The tests cover plain streaming, streaming that drops quiet
 * audio, a silence timeout, a language change during a session, whole-file recognition and a
 * stopped service. Events records every callback in lists that are safe to share between threads.
 * await idles the main looper until a condition holds or time runs out, then asserts it. Each test
 * uses its own session id, writes text bytes as audio and waits for finished or for a particular
 * result.
 */
package com.fenrorex.yunyi.recognize

import android.os.Looper
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.InterimRecognizeResult
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.RecognizeConfig
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.RecognitionStandIn

@RunWith(RobolectricTestRunner::class)
class YunyiRecognitionTest {

    /**
     * Callbacks may be added on another thread while the test thread reads the lists, which is why
     * CopyOnWriteArrayList is used.
     */
    private class Events : IRecognitionCallback {
        val log = CopyOnWriteArrayList<String>()
        val results = CopyOnWriteArrayList<RecognitionResult>()
        val errors = CopyOnWriteArrayList<Int>()

        override fun onBeginSpeech(session: Int) { log += "begin" }
        override fun onEndSpeech(session: Int) { log += "end" }
        override fun onVolume(session: Int, volume: Int) { log += "volume" }
        override fun onInterimResult(result: InterimRecognizeResult) { log += "interim:${result.text}" }
        override fun onResult(result: RecognitionResult) { results += result; log += "result" }
        override fun onError(session: Int, code: Int) { errors += code }
        override fun onFinished(session: Int) { log += "finished" }

        /**
         * Keeps only speech-boundary and volume entries, so order checks ignore interim, result
         * and finished entries.
         */
        fun speech() = log.filter { it == "begin" || it == "end" || it == "volume" }
    }

    private val zh = Language(0)
    private val en = Language(3)
    private val events = Events()
    /**
     * JUnit makes a new instance for each test, so each test gets fresh events and a fresh
     * recognition.
     */
    private val recognition = YunyiRecognition(RuntimeEnvironment.getApplication()).callback(events)
    private lateinit var service: RecognitionStandIn

    @Before
    fun startService() {
        service = RecognitionStandIn().begin()
    }

    @After
    fun stopService() = service.stop()

    /**
     * The default wait is 10 seconds. If done is still false at the deadline, the assert fails and
     * prints the log and the error codes.
     */
    private fun await(seconds: Long = 10, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("in time: ${events.log} ${events.errors}", done())
    }

    private fun awaitFinished() = await { "finished" in events.log }

    @Test
    fun streamingGivesVolumeInterimAndFinalResults() {
        // In mode 0 each written chunk is expected to bring one volume event, two here, between a
        // single begin and a single end.
        recognition.startRecognition(RecognizeConfig(1, 0, en, null))
        recognition.writeAudio("hello ".toByteArray())
        recognition.writeAudio("world".toByteArray())
        recognition.stopRecognition()
        awaitFinished()
        assertEquals(listOf("begin", "volume", "volume", "end"), events.speech())
        // Interim texts are expected to build up, so the second one holds both chunks, trailing
        // space included.
        assertTrue(events.log.containsAll(listOf("interim:hello ", "interim:hello world")))
        assertEquals("hello world", events.results.last().text)
        // Id 3 is the id of en, the language the session was started in.
        assertEquals(3, events.results.last().language.id)
        // The final result must be the last entry before finished.
        assertEquals(listOf("result", "finished"), events.log.takeLast(2))
    }

    @Test
    fun vadKeepsQuietAudioFromTheService() {
        recognition.startRecognition(RecognizeConfig(2, 1, zh, null))
        recognition.writeAudio("one ".toByteArray())
        // As 16-bit little-endian samples, each letter followed by a zero byte is small (h gives
        // 104). By contrast, the letter pairs of "one " give 28271 and 8293. So this chunk is the
        // quiet one and must not reach the result.
        recognition.writeAudio("h\u0000u\u0000s\u0000h\u0000".toByteArray())
        recognition.writeAudio("two".toByteArray())
        recognition.writeAudio(ByteArray(32 * 1000))
        recognition.stopRecognition()
        awaitFinished()
        assertEquals("one two", events.results.last().text)
        // Volume entries are dropped here. The test expects two begins and then two ends, for "one
        // " and "two", after the trailing second of zeros and stop.
        assertEquals(listOf("begin", "begin", "end", "end"), events.speech().filter { it != "volume" })
    }

    @Test
    fun silenceForTwoSecondsGives10118() {
        // 32 * 1000 bytes is one of the two seconds in the test name.
        recognition.startRecognition(RecognizeConfig(3, 1, zh, null))
        recognition.writeAudio(ByteArray(32 * 1000))
        // These asserts follow writeAudio with no looper idling in between, so 10118 must be
        // reported inside the second writeAudio call itself.
        assertEquals(listOf<Int>(), events.errors)
        recognition.writeAudio(ByteArray(32 * 1000))
        assertEquals(listOf(10118), events.errors)
    }

    @Test
    fun newLanguageWhileRunningStartsASessionInIt() {
        recognition.startRecognition(RecognizeConfig(4, 1, zh, null))
        recognition.writeAudio("one ".toByteArray())
        // Same session id, new language. The first en result must hold only the audio written
        // after this call.
        recognition.updateConfig(RecognizeConfig(4, 1, en, null))
        recognition.writeAudio("two".toByteArray())
        recognition.stopRecognition()
        await { events.results.any { it.language.id == 3 } }
        assertEquals("two", events.results.first { it.language.id == 3 }.text)
    }

    @Test
    fun fileIsRecognizedWhole() {
        val file = File.createTempFile("speech", ".pcm").apply { writeText("from a file") }
        // Mode 2 with a file path and no writeAudio calls. The final text must equal the whole
        // file content.
        recognition.startRecognition(RecognizeConfig(5, 2, zh, file.path))
        awaitFinished()
        assertEquals("from a file", events.results.last().text)
    }

    @Test
    fun emptyPathStillFinishes() {
        // An empty path must still lead to finished and an empty final result.
        recognition.startRecognition(RecognizeConfig(6, 2, zh, ""))
        awaitFinished()
        assertEquals("", events.results.last().text)
    }

    @Test
    fun serviceDownGives1007AndNoReplyAfterStopGives5015() {
        // The service is stopped before start, yet startRecognition must still report recognizing
        // in mode 0. Error 1007 is expected only later, through the looper.
        service.stop()
        recognition.startRecognition(RecognizeConfig(7, 0, zh, null))
        assertTrue(recognition.isRecognition)
        assertEquals(0, recognition.recognitionMode)
        await { 1007 in events.errors }
        // After destroy the recognition must no longer be running, and 5015 must still arrive
        // within 8 seconds.
        recognition.destroy()
        assertFalse(recognition.isRecognition)
        await(8) { 5015 in events.errors }
    }
}
