/*
 * A plain stand-in for the recognition service, which can't be reached here: a websocket server on
 * 127.0.0.1:3400, path /si-async, wanting src_lang and key. The client sends "<n>\n", then n audio
 * bytes, and at the end "==stop==\n". It "transcribes" audio that carries UTF-8 text (zero bytes are
 * silence and give nothing): {"status":"MID",...} after each chunk, {"status":"const",...} with all
 * the text after the stop, then "==end==\n". No real speech recognition is done.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class RecognitionStandIn extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    /** What one connection has sent: bytes not yet parsed, the length of the awaited chunk, the text. */
    private static class Session {
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        final ByteArrayOutputStream text = new ByteArrayOutputStream();
        int awaited = -1;
    }

    public RecognitionStandIn() {
        super(new InetSocketAddress("127.0.0.1", 3400));
        setReuseAddr(true);
    }

    public RecognitionStandIn begin() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        if (!"/si-async".equals(uri.getPath())
                || query.getOrDefault("src_lang", "").isEmpty() || query.getOrDefault("key", "").isEmpty()) {
            conn.close(1008, "wants /si-async with src_lang and key");
            return;
        }
        conn.setAttachment(new Session());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        Session s = conn.getAttachment();
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        s.pending.write(bytes, 0, bytes.length);
        byte[] buf = s.pending.toByteArray();
        int pos = 0;
        while (true) {
            if (s.awaited < 0) {
                int nl = pos;
                while (nl < buf.length && buf[nl] != '\n') nl++;
                if (nl == buf.length) break;
                String line = new String(buf, pos, nl - pos, StandardCharsets.UTF_8);
                pos = nl + 1;
                if (line.equals("==stop==")) {
                    conn.send(reply("const", s));
                    conn.send("==end==\n");
                } else {
                    s.awaited = Integer.parseInt(line.trim());
                }
            } else {
                if (buf.length - pos < s.awaited) break;
                for (int i = pos; i < pos + s.awaited; i++) {
                    if (buf[i] != 0) s.text.write(buf[i]);
                }
                pos += s.awaited;
                s.awaited = -1;
                conn.send(reply("MID", s));
            }
        }
        s.pending.reset();
        s.pending.write(buf, pos, buf.length - pos);
    }

    private static String reply(String status, Session s) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("srcResult", s.text.toString(StandardCharsets.UTF_8));
        return json.toString();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        onMessage(conn, ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
