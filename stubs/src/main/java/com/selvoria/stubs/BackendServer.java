package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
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
 * reads, PATCH or PUT merges into and DELETE removes with its sub-collections.
 */
public final class BackendServer extends LoopbackServer {
    private final Map<String, String> users;
    private final Map<String, String> tokens = new HashMap<>();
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
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            sendJson(ex, 200, Json.obj("token", token, "username", user));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
            sendText(ex, 401, "未登录或令牌无效");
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
}
