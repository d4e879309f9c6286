/*
 * Stand-in for the SDK's server (the game's server is not rebuilt here): a small HTTP server on a
 * loopback port that keeps accounts, users, sessions, roles and orders in memory. It takes the form
 * fields that ApiRequest sends, checks Sign as ApiRequest.sign makes it with the same server key,
 * and answers JSON; a refusal is HTTP 200 with a ResponseStatus.
 *
 * Run on its own: SdkServer <port> <server key> (the app's settings: sdk_base_url, sdk_server_key).
 */
package sdkserver;

import com.alibaba.fastjson.JSONObject;
import com.lorvanix.gleesdk.api.ApiHeaders;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class SdkServer {
    static final String AGREEMENT = "<html><body><h3>User Agreement</h3>"
            + "<p>By playing you agree to the terms of service and the privacy policy.</p></body></html>";

    private static final class User {
        String userId;
        String displayName;
        String createdAtUtc;
        String token;
    }

    private final HttpServer http;
    private final String serverKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> createdAt = new HashMap<>();
    /** "provider:uid" (for accounts "mrgleegame:username") to user id. */
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final Map<String, Integer> serverIds = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private long lastId = 100000;

    public SdkServer(int port, String serverKey) throws IOException {
        this.serverKey = serverKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The orders /pay2 recorded, oldest first. */
    public synchronized List<JSONObject> getOrders() {
        return new ArrayList<>(orders);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            Map<String, String> cookies = parseCookies(exchange.getRequestHeaders().getFirst("Cookie"));
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), form, cookies,
                        exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (RuntimeException e) {
            answer = refusal("ServerError", String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form, Map<String, String> cookies, String host) {
        switch (path) {
            case "/randomup":
                return randomUp();
            case "/protocal":
                JSONObject protocol = new JSONObject();
                protocol.put("msg", Base64.getEncoder().encodeToString(AGREEMENT.getBytes(StandardCharsets.UTF_8)));
                return protocol;
            case "/auth/mrgleegame":
            case "/auth/facebookv2":
            case "/auth/googlev2":
                if (!signed(form)) {
                    return refusal("InvalidSign", "Invalid signature");
                }
                String provider = path.substring("/auth/".length());
                return provider.equals("mrgleegame") ? accountLogin(form) : providerLogin(provider, form, cookies);
            case "/role/loginv2":
            case "/pay2":
                User user = sessionUser(cookies);
                if (user == null) {
                    return refusal("Unauthorized", "Please log in again");
                }
                return path.equals("/pay2") ? pay(user, form) : roleLogin(user, form, host);
            default:
                return refusal("NotFound", "Unknown request " + path);
        }
    }

    private JSONObject randomUp() {
        String username;
        do {
            username = "guest" + (10000000 + random.nextInt(90000000));
        } while (passwords.containsKey(username));
        String password = randomText(8);
        passwords.put(username, password);
        createdAt.put(username, utcNow());
        JSONObject account = new JSONObject();
        account.put("username", username);
        account.put("password", password);
        return account;
    }

    private JSONObject accountLogin(Map<String, String> form) {
        String username = form.get("username");
        String password = passwords.get(username);
        if (password == null) {
            return refusal("UserNotFound", "Unknown account");
        }
        if (!password.equals(form.get("password"))) {
            return refusal("InvalidPassword", "Wrong password");
        }
        return login("mrgleegame", userFor("mrgleegame:" + username, username, createdAt.get(username)), null);
    }

    private JSONObject providerLogin(String provider, Map<String, String> form, Map<String, String> cookies) {
        String uid = form.get("uid");
        if (uid == null || uid.isEmpty()) {
            return refusal("InvalidUid", "No user id");
        }
        String login = provider + ":" + uid;
        if (!"BIND".equals(form.get("action"))) {
            return login(provider, userFor(login, uid, utcNow()), null);
        }
        User user = sessionUser(cookies);
        if (user == null) {
            return refusal("Unauthorized", "Please log in again");
        }
        String boundTo = logins.get(login);
        if (boundTo != null && !boundTo.equals(user.userId)) {
            return refusal("AlreadyBound", "This account is bound to another user");
        }
        logins.put(login, user.userId);
        return login(provider, user, cookies.get("ss-id"));
    }

    private JSONObject roleLogin(User user, Map<String, String> form, String host) {
        String serverCode = form.get("servercode");
        String key = user.userId + "/" + serverCode;
        JSONObject role = roles.get(key);
        if (role == null) {
            Integer serverId = serverIds.get(serverCode);
            if (serverId == null) {
                serverId = serverIds.size() + 1;
                serverIds.put(serverCode, serverId);
            }
            role = new JSONObject();
            role.put("RoleInfo", ++lastId);
            role.put("ServerId", serverId);
            role.put("ServerCode", serverCode);
            role.put("Host", host == null ? "localhost" : host.replaceFirst(":\\d+$", ""));
            role.put("Port", getPort());
            roles.put(key, role);
        }
        role.put("Token", randomText(16));
        role.put("AccessToken", user.token);
        return role;
    }

    private JSONObject pay(User user, Map<String, String> form) {
        JSONObject order = new JSONObject();
        order.put("OrderId", ++lastId);
        order.put("UserId", user.userId);
        order.put("Provider", form.get("Provider"));
        order.put("ServerId", form.get("Sid"));
        order.put("Data", form.get("Data"));
        order.put("Args", form.get("Args"));
        orders.add(order);
        return order;
    }

    private User userFor(String login, String displayName, String created) {
        String userId = logins.get(login);
        if (userId == null) {
            User user = new User();
            user.userId = String.valueOf(++lastId);
            user.displayName = displayName;
            user.createdAtUtc = created;
            users.put(user.userId, user);
            logins.put(login, user.userId);
            return user;
        }
        return users.get(userId);
    }

    /** A new session unless sessionId names the one to keep. */
    private JSONObject login(String provider, User user, String sessionId) {
        if (sessionId == null) {
            sessionId = randomText(20);
            sessions.put(sessionId, user.userId);
        }
        user.token = randomText(16);
        JSONObject answer = new JSONObject();
        answer.put("UserId", user.userId);
        answer.put("Provider", provider);
        answer.put("DisplayName", user.displayName);
        answer.put("CreatedAtUtc", user.createdAtUtc);
        answer.put("Token", user.token);
        answer.put("SessionId", sessionId);
        return answer;
    }

    /** The user of the ss-id session, when X-UAId names that user. */
    private User sessionUser(Map<String, String> cookies) {
        String userId = sessions.get(cookies.get("ss-id"));
        if (userId == null || !userId.equals(cookies.get("X-UAId"))) {
            return null;
        }
        return users.get(userId);
    }

    /** Sign is the digest of the other values, sorted by name, followed by the server key. */
    private boolean signed(Map<String, String> form) {
        TreeMap<String, String> values = new TreeMap<>(form);
        String sign = values.remove("Sign");
        StringBuilder sb = new StringBuilder();
        for (String value : values.values()) {
            sb.append(value);
        }
        sb.append(serverKey);
        return sign != null && sign.equals(ApiHeaders.sign(sb.toString()));
    }

    private static JSONObject refusal(String errorCode, String message) {
        JSONObject status = new JSONObject();
        status.put("ErrorCode", errorCode);
        status.put("Message", message);
        JSONObject answer = new JSONObject();
        answer.put("ResponseStatus", status);
        return answer;
    }

    private String randomText(int length) {
        String letters = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat(ApiHeaders.UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
