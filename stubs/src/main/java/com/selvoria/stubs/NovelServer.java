package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the novel sites that the app's slash commands read (test helper, not a real site):
 * wenku8-like GBK pages and a Fanqie-like JSON API over a fixed catalogue of five made-up books
 * (wenku8 ids 1001-1005, Fanqie ids 7001-7005).
 * <ul>
 * <li>GET /modules/article/search.php?searchtype=articlename|author&searchkey=(GBK-encoded) — the
 * books whose title or author contains the key, as a GBK list page;</li>
 * <li>GET /modules/article/toplist.php?sort=S — every book, in an order computed from S;</li>
 * <li>GET /book/ID.htm — the detail page (title, author, intro); 404 for an unknown id;</li>
 * <li>GET /modules/article/txtarticle.php?id=ID — the whole text, GBK-encoded;</li>
 * <li>GET /api/search?query=, /api/detail?book_id=, /api/directory?book_id=, /api/content?item_id=
 * — Fanqie-like JSON ({"data": ...}); three chapters per book, item ids BOOK-N.</li>
 * </ul>
 */
public final class NovelServer extends LoopbackServer {
    static final String[] TITLES = {"星海旅人", "雨夜书店", "白塔魔女", "晨雾列车", "纸飞机之夏"};
    static final String[] AUTHORS = {"青木遥", "林音", "白川澄", "青木遥", "夏野"};
    private static final Charset GBK = Charset.forName("GBK");

    public NovelServer(int port) throws IOException {
        super(port);
    }

    static Map<String, String> query(HttpExchange ex, Charset charset) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), charset));
        }
        return q;
    }

    /** Catalogue index of a wenku8 (100x) or Fanqie (700x) id, or -1. */
    private static int index(String id, int base) {
        try {
            int i = Integer.parseInt(id.split("-")[0]) - base;
            return i >= 0 && i < TITLES.length ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String chapter(int book, int n) {
        StringBuilder sb = new StringBuilder();
        for (int line = 1; line <= 5; line++)
            sb.append("　　《").append(TITLES[book]).append("》第").append(n).append("章的第").append(line).append("段。\r\n");
        return sb.toString();
    }

    private String listPage(List<Integer> books) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"gbk\"></head><body><table>");
        for (int i : books)
            sb.append("<tr><td><b><a href=\"").append(baseUrl()).append("/book/").append(1001 + i).append(".htm\" title=\"")
                    .append(TITLES[i]).append("\">").append(TITLES[i]).append("</a></b><p>作者:").append(AUTHORS[i])
                    .append("/分类:轻小说</p></td></tr>");
        return sb.append("</table></body></html>").toString();
    }

    private static void gbk(HttpExchange ex, String text, String type) throws IOException {
        send(ex, 200, type + "; charset=gbk", text.getBytes(GBK));
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        body(ex);
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex, path.startsWith("/api/") ? Charset.forName("UTF-8") : GBK);
        List<Integer> all = new ArrayList<>(List.of(0, 1, 2, 3, 4));
        switch (path) {
            case "/modules/article/search.php" -> {
                String key = q.getOrDefault("searchkey", "");
                String[] field = "author".equals(q.get("searchtype")) ? AUTHORS : TITLES;
                all.removeIf(i -> key.isEmpty() || !field[i].contains(key));
                gbk(ex, listPage(all), "text/html");
            }
            case "/modules/article/toplist.php" -> {
                java.util.Collections.rotate(all, Math.floorMod(q.getOrDefault("sort", "").hashCode(), 5));
                gbk(ex, listPage(all), "text/html");
            }
            case "/modules/article/txtarticle.php" -> {
                int i = index(q.getOrDefault("id", ""), 1001);
                if (i < 0) { sendText(ex, 404, "Not Found"); return; }
                StringBuilder sb = new StringBuilder(TITLES[i] + "\r\n作者：" + AUTHORS[i] + "\r\n\r\n");
                for (int n = 1; n <= 3; n++) sb.append("第").append(n).append("章\r\n").append(chapter(i, n)).append("\r\n");
                gbk(ex, sb.toString(), "text/plain");
            }
            case "/api/search" -> {
                String key = q.getOrDefault("query", "");
                List<Object> data = new ArrayList<>();
                for (int i : all)
                    if (!key.isEmpty() && (TITLES[i].contains(key) || AUTHORS[i].contains(key)))
                        data.add(Json.obj("book_id", String.valueOf(7001 + i), "book_name", TITLES[i], "author", AUTHORS[i]));
                sendJson(ex, 200, Json.obj("code", 0, "data", data));
            }
            case "/api/detail", "/api/directory" -> {
                int i = index(q.getOrDefault("book_id", ""), 7001);
                if (i < 0) { sendJson(ex, 200, Json.obj("code", 404, "data", null)); return; }
                if (path.equals("/api/detail")) {
                    sendJson(ex, 200, Json.obj("code", 0, "data", Json.obj("book_id", String.valueOf(7001 + i),
                            "book_name", TITLES[i], "author", AUTHORS[i], "abstract", TITLES[i] + "的简介。")));
                } else {
                    List<Object> items = new ArrayList<>();
                    for (int n = 1; n <= 3; n++) items.add(Json.obj("item_id", (7001 + i) + "-" + n, "title", "第" + n + "章"));
                    sendJson(ex, 200, Json.obj("code", 0, "data", items));
                }
            }
            case "/api/content" -> {
                String item = q.getOrDefault("item_id", "");
                int i = index(item, 7001);
                if (i < 0 || !item.contains("-")) { sendJson(ex, 200, Json.obj("code", 404, "data", null)); return; }
                sendJson(ex, 200, Json.obj("code", 0, "data", Json.obj("content", chapter(i, Integer.parseInt(item.split("-")[1])))));
            }
            default -> {
                if (path.matches("/book/\\d+\\.htm") && index(path.replaceAll("\\D", ""), 1001) >= 0) {
                    int i = index(path.replaceAll("\\D", ""), 1001);
                    gbk(ex, "<html><body><table><tr><td><span style=\"font-size:16px; font-weight: bold; line-height: 150%\"><b>"
                            + TITLES[i] + "</b></span></td></tr><tr><td>小说作者：" + AUTHORS[i] + "</td></tr></table>"
                            + "<span class=\"hottext\">内容简介：</span><br /><span style=\"font-size:14px;\">" + TITLES[i]
                            + "讲的是一段旅程。<br />共三章。</span></body></html>", "text/html");
                } else {
                    sendText(ex, 404, "Not Found");
                }
            }
        }
    }
}
