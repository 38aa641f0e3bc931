package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the JM comic API that the app's /jm commands read (test helper, not a real site);
 * every answer is computed from the request.
 * <ul>
 * <li>GET /album?id=A — {id, name "漫画A", author[], series[]}: 1 + A%3 chapters with ids A, A+1, ...
 * (an empty series for a one-chapter album, as the real API does);</li>
 * <li>GET /chapter?id=P — {id, name, images[]}: 2 + P%3 page files 00001.jpg, ...;</li>
 * <li>GET /chapter_view_template?id=P — an HTML page with {@code var scramble_id = 220980;};</li>
 * <li>GET /media/photos/P/NAME.jpg — a generated 120x181 JPEG page (coloured bands, so order is
 * visible), cut into strips and reversed the way JM scrambles pages (the strip count from
 * {@link #segmentCount});</li>
 * <li>GET /categories/filter?o=mv&t=T — {content[]}: five albums whose ids depend on T;</li>
 * <li>GET /media/albums/A_3x4.jpg — a generated cover JPEG.</li>
 * </ul>
 */
public final class ComicServer extends LoopbackServer {
    public static final long SCRAMBLE_ID = 220980L;
    public static final int PAGE_WIDTH = 120;
    public static final int PAGE_HEIGHT = 181;

    public ComicServer(int port) throws IOException {
        super(port);
    }

    /** JM's strip count for a page: none before the scramble id, 10 before 268850, then from an MD5. */
    public static int segmentCount(long scrambleId, long photoId, String fileName) throws Exception {
        if (photoId < scrambleId) return 0;
        if (photoId < 268850) return 10;
        byte[] md5 = MessageDigest.getInstance("MD5").digest((photoId + fileName).getBytes(StandardCharsets.UTF_8));
        String hex = String.format("%02x", md5[md5.length - 1]);
        return hex.charAt(1) % (photoId < 421926 ? 10 : 8) * 2 + 2;
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static BufferedImage page(long photoId, String name) {
        BufferedImage img = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int y = 0; y < PAGE_HEIGHT; y++) {
            g.setColor(Color.getHSBColor((y + name.hashCode() + photoId) % 360 / 360f, 0.6f, 0.9f));
            g.drawLine(0, y, PAGE_WIDTH, y);
        }
        g.dispose();
        return img;
    }

    /** The scrambled page: strip i of the original (the first strip taking the leftover rows) goes to the mirror position. */
    private static BufferedImage scramble(BufferedImage src, int num) {
        if (num <= 1) return src;
        int w = src.getWidth(), h = src.getHeight(), over = h % num, move = h / num;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        for (int i = 0; i < num; i++) {
            int ySrc = h - move * (i + 1) - over;
            int yDst = i == 0 ? 0 : move * i + over;
            int height = i == 0 ? move + over : move;
            g.drawImage(src.getSubimage(0, yDst, w, height), 0, ySrc, null);
        }
        g.dispose();
        return out;
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        body(ex);
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = NovelServer.query(ex, StandardCharsets.UTF_8);
        long id = q.containsKey("id") ? Long.parseLong(q.get("id")) : 0;
        if (path.equals("/album")) {
            List<Object> series = new ArrayList<>();
            long chapters = 1 + id % 3;
            for (int i = 0; chapters > 1 && i < chapters; i++) series.add(Json.obj("id", String.valueOf(id + i), "name", "第" + (i + 1) + "话"));
            sendJson(ex, 200, Json.obj("id", String.valueOf(id), "name", "漫画" + id, "author", List.of("画师" + id % 7), "series", series));
        } else if (path.equals("/chapter")) {
            List<Object> images = new ArrayList<>();
            for (int i = 1; i <= 2 + id % 3; i++) images.add(String.format("%05d.jpg", i));
            sendJson(ex, 200, Json.obj("id", String.valueOf(id), "name", "章节" + id, "images", images));
        } else if (path.equals("/chapter_view_template")) {
            send(ex, 200, "text/html; charset=utf-8", ("<html><script>var scramble_id = " + SCRAMBLE_ID + ";\nvar aid = " + id + ";</script></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/media/photos/\\d+/\\d+\\.jpg")) {
            String[] parts = path.split("/");
            long photoId = Long.parseLong(parts[3]);
            String name = parts[4].substring(0, parts[4].lastIndexOf('.'));
            send(ex, 200, "image/jpeg", jpeg(scramble(page(photoId, name), segmentCount(SCRAMBLE_ID, photoId, name))));
        } else if (path.equals("/categories/filter")) {
            List<Object> content = new ArrayList<>();
            long base = 350000 + Math.floorMod(q.getOrDefault("t", "").hashCode(), 100) * 10L;
            for (int i = 0; i < 5; i++) content.add(Json.obj("id", String.valueOf(base + i), "name", "漫画" + (base + i), "author", "画师" + (base + i) % 7));
            sendJson(ex, 200, Json.obj("total", 5, "content", content));
        } else if (path.matches("/media/albums/\\d+_3x4\\.jpg")) {
            send(ex, 200, "image/jpeg", jpeg(page(Long.parseLong(path.substring(path.lastIndexOf('/') + 1, path.indexOf('_'))), "cover")));
        } else {
            sendText(ex, 404, "Not Found");
        }
    }
}
