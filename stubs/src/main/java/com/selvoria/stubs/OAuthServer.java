package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an OAuth sign-in service (authorization code), for the tests and the README's start
 * command; not a real one: nobody signs in. {@code GET /oauth/authorize?state=S} answers a page
 * showing a fresh code as "CODE#S", the string a provider's code page asks the user to paste back.
 * {@code POST /oauth/token} with a JSON body {grant_type: authorization_code, code} hands back
 * {access_token, refresh_token, token_type, expires_in: 3600, account: {email_address}} for a code
 * it issued (each code once); any other code gets 400 {error: invalid_grant}.
 */
public final class OAuthServer extends LoopbackServer {
    private final Set<String> codes = ConcurrentHashMap.newKeySet();

    public OAuthServer(int port) throws IOException {
        super(port);
    }

    public String authorizeUrl() {
        return baseUrl() + "/oauth/authorize";
    }

    public String tokenUrl() {
        return baseUrl() + "/oauth/token";
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/oauth/authorize") && ex.getRequestMethod().equals("GET")) {
            String query = ex.getRequestURI().getQuery();
            String state = "";
            for (String kv : (query == null ? "" : query).split("&")) if (kv.startsWith("state=")) state = kv.substring(6);
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.add(code);
            send(ex, 200, "text/html; charset=utf-8",
                    ("<html><body><p>授权码：</p><code>" + code + "#" + state + "</code></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/oauth/token") && ex.getRequestMethod().equals("POST")) {
            Map<String, Object> req = Json.parseObject(new String(body(ex), StandardCharsets.UTF_8));
            // The body is read as JSON, not RFC 6749's form encoding, and only grant_type and code
            // are used, so client_id, redirect_uri and code_verifier are never checked and codes
            // never expire; a wrong grant_type gets invalid_grant where RFC 6749 gives
            // unsupported_grant_type.
            if (!"authorization_code".equals(req.get("grant_type")) || !codes.remove(String.valueOf(req.get("code")))) {
                sendJson(ex, 400, Json.obj("error", "invalid_grant", "error_description", "unknown or used code"));
                return;
            }
            sendJson(ex, 200, Json.obj("access_token", "at-" + UUID.randomUUID(), "refresh_token", "rt-" + UUID.randomUUID(),
                    "token_type", "Bearer", "expires_in", 3600, "account", Json.obj("email_address", "user@oauth.stub")));
        } else {
            sendText(ex, 404, "Not Found");
        }
    }
}
