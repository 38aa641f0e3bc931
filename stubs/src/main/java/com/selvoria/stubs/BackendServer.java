package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's remote backend (server mode), for the tests and the README's start
 * command; not the real backend. {@code POST /api/auth/login} checks {username, password} against
 * the users given to the constructor and answers {token, username} (401 with a message on a wrong
 * password). Every other path under {@code /api/} needs {@code Authorization: Bearer <token>} and
 * is a generic in-memory JSON store: a path with an odd number of segments is a collection
 * ({@code sessions}, {@code sessions/ID/messages}), GET lists it and POST adds an object with a
 * generated id (unless it brings one) and created_at/updated_at; an even one is an item, which GET
 * reads, PATCH or PUT merges into and DELETE removes with its sub-collections. {@code auth/tokens}
 * lists the tokens handed out (by login or there) by their SHA-256 hash; POST {username, days} issues
 * one and shows its text once; DELETE {@code auth/tokens/HASH} revokes one, on the collection all.
 */
public final class BackendServer extends LoopbackServer {
    private final Map<String, String> users;
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public BackendServer(int port, Map<String, String> users) throws IOException {
        super(port);
        this.users = Map.copyOf(users);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String method = ex.getRequestMethod();
        String text = new String(body(ex), StandardCharsets.UTF_8);
        if (!path.startsWith("api/")) {
            sendText(ex, 404, "Not Found");
            return;
        }
        path = path.substring(4);
        if (path.equals("auth/login") && method.equals("POST")) {
            Map<String, Object> req = Json.parseObject(text);
            String user = String.valueOf(req.get("username"));
            if (!users.containsKey(user) || !users.get(user).equals(req.get("password"))) {
                sendText(ex, 401, "用户名或密码错误");
                return;
            }
            String token = issue(user, null);
            sendJson(ex, 200, Json.obj("token", token, "username", user));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
            sendText(ex, 401, "未登录或令牌无效");
            return;
        }
        if (path.equals("auth/tokens") || path.startsWith("auth/tokens/")) {
            loginTokens(ex, method, path.equals("auth/tokens") ? "" : path.substring(12), text, tokens.get(auth.substring(7)));
            return;
        }
        String[] parts = path.split("/");
        String now = Instant.now().toString();
        if (parts.length % 2 == 1) {
            Map<String, Map<String, Object>> items = collections.computeIfAbsent(path, k -> new LinkedHashMap<>());
            if (method.equals("GET")) {
                sendJson(ex, 200, new ArrayList<>(items.values()));
            } else if (method.equals("POST")) {
                Map<String, Object> item = new LinkedHashMap<>(Json.parseObject(text));
                Object id = item.get("id");
                if (id == null || String.valueOf(id).isEmpty()) item.put("id", UUID.randomUUID().toString());
                item.putIfAbsent("created_at", now);
                item.put("updated_at", now);
                items.put(String.valueOf(item.get("id")), item);
                sendJson(ex, 200, item);
            } else {
                sendText(ex, 405, "Method Not Allowed");
            }
            return;
        }
        String collection = path.substring(0, path.lastIndexOf('/'));
        String id = parts[parts.length - 1];
        Map<String, Map<String, Object>> items = collections.getOrDefault(collection, Map.of());
        Map<String, Object> item = items.get(id);
        if (item == null) {
            sendText(ex, 404, "不存在：" + path);
            return;
        }
        switch (method) {
            case "GET":
                sendJson(ex, 200, item);
                break;
            case "PATCH":
            case "PUT":
                item.putAll(Json.parseObject(text));
                item.put("id", id);
                item.put("updated_at", now);
                sendJson(ex, 200, item);
                break;
            case "DELETE":
                items.remove(id);
                List<String> nested = new ArrayList<>();
                for (String c : collections.keySet()) if (c.startsWith(path + "/")) nested.add(c);
                nested.forEach(collections::remove);
                send(ex, 204, null, new byte[0]);
                break;
            default:
                sendText(ex, 405, "Method Not Allowed");
        }
    }

    private void loginTokens(HttpExchange ex, String method, String hash, String text, Map<String, Object> caller) throws Exception {
        switch (method) {
            case "GET" -> sendJson(ex, 200, new ArrayList<>(tokens.values()));
            case "POST" -> {
                Map<String, Object> req = Json.parseObject(text);
                Object user = req.get("username") instanceof String u && !u.isBlank() ? u : caller.get("username");
                long days = req.get("days") instanceof Number n ? n.longValue() : 30;
                String token = issue(String.valueOf(user), Instant.now().plus(days, ChronoUnit.DAYS).toString());
                Map<String, Object> issued = new LinkedHashMap<>(tokens.get(token));
                issued.put("token", token);
                sendJson(ex, 200, issued);
            }
            case "DELETE" -> {
                tokens.values().removeIf(t -> hash.isEmpty() || t.get("token_hash").equals(hash));
                send(ex, 204, null, new byte[0]);
            }
            default -> sendText(ex, 405, "Method Not Allowed");
        }
    }

    /** A new token for {@code user}, kept with its hash, prefix and times. */
    private String issue(String user, String expiresAt) throws Exception {
        String token = UUID.randomUUID().toString();
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        tokens.put(token, Json.obj("token_hash", HexFormat.of().formatHex(hash), "prefix", token.substring(0, 8),
                "username", user, "created_at", Instant.now().toString(), "expires_at", expiresAt));
        return token;
    }
}
