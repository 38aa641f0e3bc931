package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the app's update feed (a GitHub-Releases-like JSON), for the tests and the README's
 * start command; it serves no real release. GET /releases/latest answers the latest release
 * (tag_name "v" + the version given to the constructor, published_at, body, html_url and one
 * assets[] entry whose browser_download_url points back here); GET /download/selvoria-VERSION.apk
 * answers a generated 256 KiB file with its Content-Length, so that download progress can be
 * computed. Anything else is 404.
 */
public final class UpdateServer extends LoopbackServer {
    private static final int APK_SIZE = 256 * 1024;
    private final String version;

    public UpdateServer(int port, String version) throws IOException {
        super(port);
        this.version = version;
    }

    /** The feed URL, http://127.0.0.1:PORT/releases/latest. */
    public String feedUrl() {
        return baseUrl() + "/releases/latest";
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        body(ex);
        String path = ex.getRequestURI().getPath();
        String apk = "selvoria-" + version + ".apk";
        if (path.equals("/releases/latest")) {
            // published_at is fixed, and each asset carries only name, size and
            // browser_download_url, where the GitHub Releases API returns more fields.
            sendJson(ex, 200, Json.obj(
                    "tag_name", "v" + version,
                    "name", "Selvoria " + version,
                    "published_at", "2025-01-01T00:00:00Z",
                    "body", "Selvoria " + version + " (stand-in release)",
                    "html_url", baseUrl() + "/releases/tag/v" + version,
                    "assets", List.of(Json.obj("name", apk, "size", APK_SIZE,
                            "browser_download_url", baseUrl() + "/download/" + apk))));
        } else if (path.equals("/download/" + apk)) {
            // The bytes just count 0 to 255 over and over, and they are served directly, where
            // GitHub's browser_download_url answers with a redirect.
            byte[] bytes = new byte[APK_SIZE];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
            send(ex, 200, "application/vnd.android.package-archive", bytes);
        } else {
            sendText(ex, 404, "Not Found");
        }
    }
}
