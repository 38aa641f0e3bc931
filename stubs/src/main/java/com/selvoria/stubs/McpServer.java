package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for an MCP server over streamable HTTP, for the tests and the README's start command;
 * not a real tool host. JSON-RPC 2.0 at POST /mcp, answered as plain JSON: initialize (with an
 * Mcp-Session-Id header that later requests must carry: 400 without one, 404 for an unknown one),
 * notifications (202), ping, tools/list and tools/call for two tools, {@code add} {a, b} and
 * {@code echo} {text}. GET /mcp answers 405 (no server-initiated stream); DELETE ends the session.
 */
public final class McpServer extends LoopbackServer {
    private static final String LATEST_PROTOCOL = "2025-03-26";

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger toolCalls = new AtomicInteger();

    public McpServer(int port) throws IOException {
        super(port);
    }

    /** The endpoint URL, http://127.0.0.1:PORT/mcp. */
    public String mcpUrl() {
        return baseUrl() + "/mcp";
    }

    /** tools/call requests answered so far. */
    public int toolCallCount() {
        return toolCalls.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handle(HttpExchange ex) throws Exception {
        if (!ex.getRequestURI().getPath().equals("/mcp")) {
            sendText(ex, 404, "not found");
            return;
        }
        String session = ex.getRequestHeaders().getFirst("Mcp-Session-Id");
        switch (ex.getRequestMethod()) {
            case "POST": break;
            case "DELETE":
                sendText(ex, session != null && sessions.remove(session) ? 200 : 404, "");
                return;
            default:
                ex.getResponseHeaders().set("Allow", "POST, DELETE");
                sendText(ex, 405, "method not allowed");
                return;
        }
        Map<String, Object> msg;
        try {
            // A JSON-RPC batch (a top-level array) fails parseObject here and gets this parse
            // error, though the 2025-03-26 revision of the MCP protocol that LATEST_PROTOCOL names
            // lets a client send batches.
            msg = Json.parseObject(new String(body(ex), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            sendJson(ex, 400, error(null, -32700, "Parse error: " + e.getMessage()));
            return;
        }
        String method = String.valueOf(msg.get("method"));
        Object id = msg.get("id");
        Map<String, Object> params = (Map<String, Object>) msg.getOrDefault("params", Map.of());
        if (method.equals("initialize")) {
            String sid = UUID.randomUUID().toString();
            sessions.add(sid);
            Object asked = params.get("protocolVersion");
            ex.getResponseHeaders().set("Mcp-Session-Id", sid);
            // Any string the client sends as protocolVersion is echoed back as agreed, and
            // LATEST_PROTOCOL is used only when none is sent. A real MCP server echoes the asked
            // version only if it supports it, and otherwise answers with one that it does support.
            sendJson(ex, 200, Json.obj("jsonrpc", "2.0", "id", id, "result", Json.obj(
                    "protocolVersion", asked instanceof String ? asked : LATEST_PROTOCOL,
                    "capabilities", Json.obj("tools", Json.obj("listChanged", false)),
                    "serverInfo", Json.obj("name", "selvoria-mcp-stub", "version", "1.0"))));
            return;
        }
        if (session == null) {
            sendJson(ex, 400, error(id, -32000, "Bad Request: missing Mcp-Session-Id"));
            return;
        }
        if (!sessions.contains(session)) {
            sendJson(ex, 404, error(id, -32001, "Session not found"));
            return;
        }
        if (id == null) {
            // A notification (notifications/initialized, notifications/cancelled, ...) or a response.
            send(ex, 202, null, new byte[0]);
            return;
        }
        switch (method) {
            case "ping":
                sendJson(ex, 200, result(id, Json.obj()));
                break;
            case "tools/list":
                sendJson(ex, 200, result(id, Json.obj("tools", List.of(
                        Json.obj("name", "add", "description", "两数相加：返回 a + b",
                                "inputSchema", Json.obj("type", "object", "properties", Json.obj(
                                        "a", Json.obj("type", "number", "description", "加数"),
                                        "b", Json.obj("type", "number", "description", "加数")), "required", List.of("a", "b"))),
                        Json.obj("name", "echo", "description", "原样返回 text",
                                "inputSchema", Json.obj("type", "object", "properties", Json.obj(
                                        "text", Json.obj("type", "string", "description", "要返回的文字")), "required", List.of("text")))))));
                break;
            case "tools/call":
                toolCalls.incrementAndGet();
                sendJson(ex, 200, callTool(id, String.valueOf(params.get("name")),
                        (Map<String, Object>) params.getOrDefault("arguments", Map.of())));
                break;
            default:
                sendJson(ex, 200, error(id, -32601, "Method not found: " + method));
        }
    }

    private static Map<String, Object> callTool(Object id, String name, Map<String, Object> args) {
        String text;
        if (name.equals("add")) {
            if (!(args.get("a") instanceof Number) || !(args.get("b") instanceof Number)) {
                // A tool's own failure is a result with isError, not a protocol error.
                return result(id, Json.obj("content", List.of(Json.obj("type", "text", "text", "a 和 b 须为数字")), "isError", true));
            }
            double sum = ((Number) args.get("a")).doubleValue() + ((Number) args.get("b")).doubleValue();
            text = Json.write(sum);
        } else if (name.equals("echo")) {
            text = String.valueOf(args.getOrDefault("text", ""));
        } else {
            return error(id, -32602, "Unknown tool: " + name);
        }
        return result(id, Json.obj("content", List.of(Json.obj("type", "text", "text", text)), "isError", false));
    }

    private static Map<String, Object> result(Object id, Object result) {
        return Json.obj("jsonrpc", "2.0", "id", id, "result", result);
    }

    private static Map<String, Object> error(Object id, int code, String message) {
        return Json.obj("jsonrpc", "2.0", "id", id, "error", Json.obj("code", code, "message", message));
    }
}
