/*
 * Sends JsonWithHeadRequest to a loopback HttpServer that echoes the query, the X-LC-Id, lang and
 * X-UA headers and the body back as JSON, so the tests can see what the SDK added to each call. A
 * 2xx JSON answer should reach the success listener. /bad answers 400 and /text answers plain
 * text, and both must end in the error listener with a code and message.
 */
package com.tapsdk.friends.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.friends.Host;
import com.tds.common.entities.TapConfig;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonWithHeadRequestTest {
    /**
     * One server for the process: the SDK keeps its first API client and ignores a second init.
     */
    private static HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Later tests reuse the server and the SDK init made by the first test.
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which is read back below for serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JSONObject echo = new JSONObject();
            int status = 200;
            try {
                // getQuery returns the decoded query, so braces arrive as the caller wrote them.
                echo.put("query", exchange.getRequestURI().getQuery());
                echo.put("id", exchange.getRequestHeaders().getFirst("X-LC-Id"));
                echo.put("lang", exchange.getRequestHeaders().getFirst("lang"));
                echo.put("ua", exchange.getRequestHeaders().getFirst("X-UA"));
                echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (path.equals("/bad")) {
                    status = 400;
                    echo.put("error", "bad request");
                }
            } catch (Exception e) {
                // Any failure while building the echo answers 500.
                status = 500;
            }
            // /text answers with text that is not JSON, whatever the status.
            byte[] answer = (path.equals("/text") ? "plain text" : echo.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        TapConfig config = new TapConfig();
        config.clientId = "client0123";
        config.clientToken = "token";
        config.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // From here the SDK sends relative URLs such as /ok to this server.
        TapBootstrap.init(activity, config);
    }

    /**
     * The answer as "ok {json}", or "code message" from the error listener.
     */
    private static String send(String url, JSONObject body) {
        AtomicReference<String> answer = new AtomicReference<>();
        // Whichever listener runs fills answer, and Host.await then returns it.
        new JsonWithHeadRequest(url, body, response -> answer.set("ok " + response),
                (code, msg) -> answer.set(code + " " + msg)).execute();
        return Host.await(answer);
    }

    @Test
    public void answers2xxAsJsonWithTheSdkHeadersAndParams() throws Exception {
        // Language 1 goes out as lang en_US.
        TapBootstrap.setPreferredLanguage(1);
        String answer = send("/ok?ids={a,b}", null);
        assertTrue(answer, answer.startsWith("ok "));
        JSONObject echo = new JSONObject(answer.substring(3));
        // Braces in the URL survive into the query, next to the sdk_ver parameter the SDK appends.
        assertTrue(echo.getString("query"), echo.getString("query").contains("ids={a,b}"));
        assertTrue(echo.getString("query"), echo.getString("query").contains("sdk_ver=3.4.0"));
        assertEquals("client0123", echo.getString("id"));
        assertEquals("en_US", echo.getString("lang"));
        assertTrue(echo.getString("ua"), echo.getString("ua").contains("PN=TDSFriendsSDK"));

        JSONObject posted = new JSONObject(send("/ok", new JSONObject("{\"k\":\"v\"}")).substring(3));
        // A JSON body is posted as its exact text.
        assertEquals("{\"k\":\"v\"}", posted.getString("body"));
    }

    @Test
    public void answersOutside2xxAndNonJsonAsErrors() {
        String failure = send("/bad", new JSONObject());
        // Outside 2xx, the error listener gets the HTTP status as the code and the response text
        // as the message.
        assertTrue(failure, failure.startsWith("400 {"));
        assertTrue(failure, failure.contains("bad request"));
        // A 200 answer that is not JSON is reported as code -1 with the message invalid json.
        assertEquals("-1 invalid json", send("/text", null));
    }
}
