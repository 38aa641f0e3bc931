package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for a WebDAV server (a backup target), for the tests and the README's start command;
 * not a full WebDAV implementation. It serves one folder at the URL root with HTTP Basic auth
 * (401 with a Basic challenge on missing or wrong credentials): OPTIONS, PROPFIND (Depth 0, or 1
 * for any other depth) answered with a 207 multistatus, GET/HEAD, PUT (409 when the parent folder
 * is missing), DELETE (folders recursively) and MKCOL.
 */
public final class WebDavServer extends LoopbackServer {
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final Path root;
    private final String authorization;

    public WebDavServer(int port, Path root, String user, String password) throws IOException {
        super(port);
        this.root = Files.createDirectories(root).toRealPath();
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** The served folder. */
    public Path root() {
        return root;
    }

    /** The WebDAV URL of the folder, http://127.0.0.1:PORT/. */
    public String davUrl() {
        return baseUrl() + "/";
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            body(ex);
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"selvoria-webdav\", charset=\"UTF-8\"");
            sendText(ex, 401, "Unauthorized");
            return;
        }
        String uriPath = ex.getRequestURI().getPath();
        Path file = root.resolve(uriPath.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root)) {
            sendText(ex, 403, "outside the served folder");
            return;
        }
        switch (ex.getRequestMethod()) {
            case "OPTIONS":
                ex.getResponseHeaders().set("DAV", "1");
                // COPY, MOVE, PROPPATCH, LOCK and UNLOCK, which RFC 4918 defines, are not handled
                // and fall to the 405 default.
                ex.getResponseHeaders().set("Allow", "OPTIONS, PROPFIND, GET, HEAD, PUT, DELETE, MKCOL");
                sendText(ex, 200, "");
                break;
            case "PROPFIND":
                body(ex);
                if (!Files.exists(file)) {
                    sendText(ex, 404, "Not Found");
                    break;
                }
                List<Path> listed = new ArrayList<>(List.of(file));
                // Any Depth other than 0, including infinity or no header, lists only direct
                // children, where RFC 4918 has infinity, also the default, return the whole
                // subtree; the request body is never parsed, so prop and propname requests get the
                // same fixed property set.
                if (Files.isDirectory(file) && !"0".equals(ex.getRequestHeaders().getFirst("Depth"))) {
                    try (Stream<Path> children = Files.list(file)) {
                        listed.addAll(children.sorted().collect(Collectors.toList()));
                    }
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<d:multistatus xmlns:d=\"DAV:\">\n");
                for (Path p : listed) xml.append(propResponse(p));
                xml.append("</d:multistatus>\n");
                send(ex, 207, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "GET":
            case "HEAD":
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                } else if (Files.isDirectory(file)) {
                    try (Stream<Path> children = Files.list(file)) {
                        sendText(ex, 200, children.map(p -> p.getFileName() + (Files.isDirectory(p) ? "/" : "")).sorted()
                                .collect(Collectors.joining("\n")));
                    }
                } else {
                    sendText(ex, 404, "Not Found");
                }
                break;
            case "PUT": {
                byte[] bytes = body(ex);
                if (Files.isDirectory(file)) {
                    sendText(ex, 405, "a collection");
                } else if (!Files.isDirectory(file.getParent())) {
                    sendText(ex, 409, "Conflict: parent collection missing");
                } else {
                    boolean existed = Files.exists(file);
                    // Neither If-Match nor the WebDAV If header is checked and no ETag is sent, so
                    // every PUT overwrites, where RFC 4918 servers evaluate those conditions.
                    Files.write(file, bytes);
                    sendText(ex, existed ? 204 : 201, "");
                }
                break;
            }
            case "DELETE":
                if (!Files.exists(file) || file.equals(root)) {
                    sendText(ex, file.equals(root) ? 403 : 404, "");
                    break;
                }
                try (Stream<Path> all = Files.walk(file)) {
                    for (Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
                }
                sendText(ex, 204, "");
                break;
            case "MKCOL":
                body(ex);
                if (Files.exists(file)) {
                    sendText(ex, 405, "Method Not Allowed: exists");
                } else if (!Files.isDirectory(file.getParent())) {
                    sendText(ex, 409, "Conflict: parent collection missing");
                } else {
                    Files.createDirectory(file);
                    sendText(ex, 201, "");
                }
                break;
            default:
                body(ex);
                sendText(ex, 405, "Method Not Allowed");
        }
    }

    private String propResponse(Path p) throws IOException {
        boolean dir = Files.isDirectory(p);
        StringBuilder href = new StringBuilder();
        for (Path part : root.relativize(p)) {
            if (!part.toString().isEmpty()) href.append('/').append(URLEncoder.encode(part.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        if (dir || href.length() == 0) href.append('/');
        String name = p.equals(root) ? "" : p.getFileName().toString();
        return "<d:response><d:href>" + href + "</d:href><d:propstat><d:prop>"
                + "<d:displayname>" + name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</d:displayname>"
                + "<d:getlastmodified>" + HTTP_DATE.format(Files.getLastModifiedTime(p).toInstant()) + "</d:getlastmodified>"
                + (dir ? "<d:resourcetype><d:collection/></d:resourcetype>"
                        : "<d:resourcetype/><d:getcontentlength>" + Files.size(p) + "</d:getcontentlength>")
                + "</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>\n";
    }
}
