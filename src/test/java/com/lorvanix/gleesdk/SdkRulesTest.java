/*
 * Tests the SDK's stored-user rules, request signing and HttpClient's error reporting. user builds
 * a UserInfo from the ampersand-separated record format, and types reads the stored login-type
 * list. send posts to a local HttpServer and returns the callback's two strings. The tests check
 * one stored user per login type, newest last, and bind replacing the guest; an MD5 signature over
 * values sorted by name plus the server key; and the error strings for refused calls, HTTP errors
 * and unreadable bodies.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.pet.App;
import com.lorvanix.gleesdk.net.ApiRequest;
import com.lorvanix.gleesdk.net.HttpClient;
import com.lorvanix.gleesdk.net.ResponseCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    static UserInfo user(String id, String type) {
        // Fields in order: id, login type, display name, creation time, token and session.
        return UserInfo.parse(id + "&" + type + "&name" + id + "&2026-01-01T00:00:00Z&token&session");
    }

    static String types() {
        // Null when no login type has been stored yet.
        return Core.getInstance().getSharedPreferencesByKey("UserInfoPrefsFile").getString("KeyForLoginTypes", null);
    }

    @Test
    public void storedUsersKeepOnePerTypeNewestLastAndBindReplacesTheGuest() throws Exception {
        App.start();
        UserInfo.onUserLogin(user("1", "Google"));
        UserInfo.onUserLogin(user("2", "Guest"));
        // A second Google login replaces user 1 and moves Google last, giving "Guest&Google". The
        // list runs newest first: 3, then 2.
        UserInfo.onUserLogin(user("3", "Google"));
        assertEquals("Guest&Google", types());
        assertEquals("3", UserInfo.getLastRecord().userId);
        List<UserInfo> users = new ArrayList<>();
        UserInfo.getUserList(users);
        assertEquals("3", users.get(0).userId);
        assertEquals("2", users.get(1).userId);

        UserInfo.onUserLogin(user("4", "Facebook"));
        // Binding guest 2 to Facebook removes the Guest entry and replaces user 4, since only one
        // Facebook entry is kept.
        UserInfo.onUserBind(user("2", "Facebook"));
        assertEquals("Google&Facebook", types());
        assertEquals("2", UserInfo.getLastRecord().userId);

        UserInfo.removeUser(user("2", "Facebook"));
        assertEquals("Google", types());
        UserInfo.removeUser(user("3", "Google"));
        // Removing every user leaves an empty list and no last record.
        assertEquals("", types());
        assertNull(UserInfo.getLastRecord());

        // The JSON path keeps a display name containing "&", which the string format uses as its
        // separator.
        UserInfo.onUserLogin(UserInfo.parse(JSON.parseObject("{\"UserId\":\"5\",\"Provider\":\"facebookv2\","
                + "\"DisplayName\":\"Tom & Jerry\",\"CreatedAtUtc\":\"2026-01-01T00:00:00Z\",\"Token\":\"token\",\"SessionId\":\"session\"}")));
        assertEquals("Tom & Jerry", UserInfo.getLastRecord().name);
        assertEquals("session", UserInfo.getLastRecord().sessionId);
    }

    @Test
    public void signDigestsTheValuesSortedByNameWithTheServerKey() throws Exception {
        App.start();
        ApiRequest request = new ApiRequest();
        request.setUrl("http://127.0.0.1/auth");
        request.addParam("uid", "U");
        request.addParam("token", "X");
        request.addParam("t", "5");
        request.addParam("platformid", "P");
        // By name the values sort as platformid P, t 5, token X, uid U, then the v field that
        // signing adds. The expected digest input is therefore "P5XU2" plus SERVER_KEY.
        request.sign();
        FormBody form = (FormBody) request.buildRequest().body();
        String key = Core.getInstance().getConfig().SERVER_KEY;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("P5XU2" + key).getBytes(StandardCharsets.UTF_8));
        assertEquals("Sign", form.name(0));
        // Sign must come first and equal the lowercase MD5 hex, zero-padded to 32 digits. With
        // four params plus Sign and v, v is the sixth field.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), form.value(0));
        assertEquals("v", form.name(5));
    }

    /**
     * Success stores "ok" and the JSON, and failure stores the error and message. The loop waits
     * for either callback.
     */
    static String[] send(int port, String path) throws InterruptedException {
        AtomicReference<String[]> result = new AtomicReference<>();
        ApiRequest request = new ApiRequest();
        request.setUrl("http://127.0.0.1:" + port + path);
        HttpClient.getInstance().send(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject node) {
                result.set(new String[]{"ok", node.toJSONString()});
            }

            @Override
            public void onFail(String error, String errorMsg) {
                result.set(new String[]{error, errorMsg});
            }
        });
        App.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void httpClientReportsRefusalsOtherCodesAndUnreadableBodies() throws Exception {
        App.start();
        // Port 0 on loopback lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /refused returns a ResponseStatus error, /fine plain JSON, /page HTML, and every
            // other path an empty body.
            byte[] body = (path.equals("/refused") ? "{\"ResponseStatus\":{\"ErrorCode\":\"E1\",\"Message\":\"No\"}}"
                    : path.equals("/fine") ? "{\"a\":1}" : path.equals("/page") ? "<html>busy</html>" : "").getBytes(StandardCharsets.UTF_8);
            // Only /busy gets 503. A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(path.equals("/busy") ? 503 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            assertEquals("ok {\"a\":1}", String.join(" ", send(port, "/fine")));
            // A ResponseStatus body is reported as its ErrorCode and Message even with HTTP 200.
            assertEquals("E1 No", String.join(" ", send(port, "/refused")));
            // A non-200 status gives "httpcode:" and the code as both error and message.
            assertEquals("httpcode:503 httpcode:503", String.join(" ", send(port, "/busy")));
            String[] empty = send(port, "/empty");
            // An empty or non-JSON body is reported as "invalid response:" followed by the body,
            // with a null message.
            assertEquals("invalid response:", empty[0]);
            assertNull(empty[1]);
            String[] page = send(port, "/page");
            assertEquals("invalid response:<html>busy</html>", page[0]);
            assertNull(page[1]);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
