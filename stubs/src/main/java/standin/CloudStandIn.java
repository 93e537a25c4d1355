/*
 * A plain stand-in for the cloud auth and translation services, which can't be reached here:
 * HTTP on 127.0.0.1:2201 and HTTPS on 127.0.0.1:443 (the keystore of javax.net.ssl.trustStore).
 * stubs/hosts points the services' host names at this machine.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn {
    public static final int LIFETIME_S = 7200;

    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private HttpsServer https;

    public CloudStandIn start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 2201), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // An engine made now sets up the provider's curves before Robolectric puts Conscrypt first.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        int code = 200;
        if (path.equals("/api/v3.0/auth") || path.equals("/api/v1.0/auth")) {
            body = auth(params);
        } else if (path.equals("/api/v3.0/translate")) {
            body = issued.contains(params.getOrDefault("accesstoken", ""))
                    ? translate(params.get("tgtlang"), params.get("src"))
                    : "[ERR] invalid access token";
        } else if (path.equals("/nmt")) {
            String[] lang = params.getOrDefault("lang", "").split("_");
            body = lang.length == 2 && !lang[0].isEmpty() ? translate(lang[1], params.get("src")) : "[ERR] invalid lang";
        } else {
            code = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String auth(Map<String, String> params) {
        JsonObject reply = new JsonObject();
        if ("getAccessTokenByApp".equals(params.get("action"))
                && !params.getOrDefault("appid", "").isEmpty() && !params.getOrDefault("appsecret", "").isEmpty()) {
            // Any non-empty appid and appsecret get a fresh token here, while the real auth
            // service checks them against the app's registered credentials.
            String token = UUID.randomUUID().toString();
            issued.add(token);
            JsonArray accessToken = new JsonArray();
            accessToken.add(token);
            accessToken.add(LIFETIME_S);
            reply.add("accessToken", accessToken);
        } else {
            reply.addProperty("errorMsg", "invalid appid or appsecret");
        }
        return reply.toString();
    }

    /** The target's code, a colon and the source text; what the service refuses starts with [ERR]. */
    private static String translate(String target, String src) {
        if (target == null || target.isEmpty() || src == null || src.isEmpty()) {
            return "[ERR] empty src or target language";
        }
        // No translation is done: the reply only joins the target code and the unchanged source
        // text, unlike the real service, which returns the translated text.
        return target + ":" + src;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
