/*
 * Mirrors the request and response shapes of OpenAI's HTTP API, but where the real service checks
 * the model and its parameters and answers with model output, this one accepts any model name and
 * derives every answer from the request itself.
 */
package com.selvoria.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for an OpenAI-compatible model server, for the tests and the README's start command;
 * not a model: every answer is computed from the request. Chat replies echo the last user message
 * as "回复：TEXT" (streamed in several chunks when asked), with a reasoning chunk when the request
 * asks for reasoning, a tool call when the request offers tools and the user's text names one
 * ("调用 add a=2 b=3", "call echo {\"text\":\"hi\"}"), and the tool's result after a tool message.
 * Images are generated PNGs of the requested size, speech a WAV tone that carries its text (read
 * back by the transcription endpoint), embeddings a normalised hashed bag of words.
 *
 * <p>Routes are matched by their ending, so a base URL with or without /v1 works. Failure
 * switches: a path that starts with /failNNN/ or a model named fail-NNN answers HTTP NNN; a model
 * named slow-MS waits MS milliseconds before answering. {@link #requestCount(String)} counts the
 * requests per model, failed ones included.
 */
public final class ModelServer extends LoopbackServer {
    private static final List<String> ROUTES = List.of("/chat/completions", "/images/generations", "/audio/speech",
            "/audio/transcriptions", "/embeddings");
    private static final Pattern FAIL_PATH = Pattern.compile("^/fail(\\d{3})(/.*)$");
    private static final Pattern FAIL_MODEL = Pattern.compile("^fail-(\\d{3})");
    private static final Pattern SLOW_MODEL = Pattern.compile("^slow-(\\d+)");
    private static final Pattern CALL = Pattern.compile("(?:\\bcall|调用|使用|\\buse)\\s*[:：]?\\s*([\\w.\\-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}]+");
    private static final int RATE = 8000;

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, Object> lastRequests = new ConcurrentHashMap<>();
    private volatile long chunkDelayMillis;

    public ModelServer(int port) throws IOException {
        super(port);
    }

    /** Requests seen for this model name ("" when the request named none). */
    public int requestCount(String model) {
        AtomicInteger n = counts.get(model);
        return n == null ? 0 : n.get();
    }

    /** The last body posted to a route ("/chat/completions", "/embeddings", ...): parsed JSON or form fields. */
    public Object lastRequest(String route) {
        return lastRequests.get(route);
    }

    /** A pause between streamed chunks, so that a test can stop a stream midway. */
    public void setChunkDelayMillis(long millis) {
        chunkDelayMillis = millis;
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        int failCode = 0;
        Matcher fp = FAIL_PATH.matcher(path);
        if (fp.matches()) {
            failCode = Integer.parseInt(fp.group(1));
            path = fp.group(2);
        }
        // The model list is fixed to five made-up ids and ignores the rest of the request, whereas
        // OpenAI lists the models available to the caller, each with a created time.
        if (path.endsWith("/models") && "GET".equals(ex.getRequestMethod())) {
            List<Object> data = new ArrayList<>();
            for (String id : List.of("stub-chat", "stub-image", "stub-tts", "stub-stt", "stub-embedding")) {
                data.add(Json.obj("id", id, "object", "model", "owned_by", "selvoria-stub"));
            }
            sendJson(ex, failCode == 0 ? 200 : failCode, Json.obj("object", "list", "data", data));
            return;
        }
        byte[] raw = body(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> req = new LinkedHashMap<>();
        byte[] file = new byte[0];
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            for (Map.Entry<String, byte[]> e : multipart(raw, boundary.group(1)).entrySet()) {
                if (e.getKey().equals("file")) file = e.getValue();
                else req.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
        } else if (raw.length > 0) {
            req = Json.parseObject(new String(raw, StandardCharsets.UTF_8));
        }
        String model = str(req.get("model"));
        counts.computeIfAbsent(model, k -> new AtomicInteger()).incrementAndGet();
        Matcher fm = FAIL_MODEL.matcher(model);
        if (fm.find()) failCode = Integer.parseInt(fm.group(1));
        Matcher sm = SLOW_MODEL.matcher(model);
        if (sm.find()) Thread.sleep(Long.parseLong(sm.group(1)));
        if (failCode != 0) {
            sendJson(ex, failCode, Json.obj("error", Json.obj("message", "stand-in failure " + failCode + " (model " + model + ")",
                    "type", "server_error", "code", failCode)));
            return;
        }
        String route = "";
        for (String r : ROUTES) if (path.endsWith(r)) route = r;
        lastRequests.put(route, req);
        switch (route) {
            case "/chat/completions": chat(ex, req, model); break;
            case "/images/generations": images(ex, req); break;
            // response_format is ignored and the reply is always WAV, whereas OpenAI's speech
            // endpoint returns mp3 unless another format is asked for.
            case "/audio/speech": send(ex, 200, "audio/wav", speech(str(req.get("input")), req)); break;
            // The answer is always a JSON body with a text field, even when response_format asks
            // for text, srt or vtt, which OpenAI returns as plain text.
            case "/audio/transcriptions": sendJson(ex, 200, Json.obj("text", transcribe(file))); break;
            case "/embeddings": embeddings(ex, req, model); break;
            default: sendJson(ex, 404, Json.obj("error", Json.obj("message", "no route " + path, "type", "invalid_request_error")));
        }
    }

    // ---- chat ----

    @SuppressWarnings("unchecked")
    private void chat(HttpExchange ex, Map<String, Object> req, String model) throws IOException, InterruptedException {
        List<Map<String, Object>> messages = (List<Map<String, Object>>) req.getOrDefault("messages", List.of());
        List<Map<String, Object>> tools = (List<Map<String, Object>>) req.getOrDefault("tools", List.of());
        String content = null;
        Map<String, Object> toolCall = null;
        String asked = "";
        int last = messages.size() - 1;
        if (last >= 0 && "tool".equals(messages.get(last).get("role"))) {
            // After tool results: answer with them (all trailing tool messages, in order).
            int first = last;
            while (first > 0 && "tool".equals(messages.get(first - 1).get("role"))) first--;
            StringBuilder results = new StringBuilder();
            for (int k = first; k <= last; k++) results.append(k > first ? "；" : "").append(text(messages.get(k).get("content")));
            content = "回复：工具结果：" + results;
            asked = results.toString();
        } else {
            Map<String, Object> user = null;
            for (int k = last; k >= 0 && user == null; k--) if ("user".equals(messages.get(k).get("role"))) user = messages.get(k);
            if (user == null && last >= 0) user = messages.get(last);
            asked = user == null ? "" : text(user.get("content"));
            long images = user != null && user.get("content") instanceof List
                    ? ((List<Object>) user.get("content")).stream().filter(p -> p instanceof Map
                            && String.valueOf(((Map<?, ?>) p).get("type")).startsWith("image")).count() : 0;
            // Only tool_choice "none" changes anything here: "required" or a named function does
            // not force a call when the text names no tool, unlike OpenAI, where either one makes
            // the model call a tool.
            Map<String, Object> fn = "none".equals(req.get("tool_choice")) ? null : pickTool(tools, asked);
            if (fn != null) {
                toolCall = Json.obj("id", "call_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12), "type", "function",
                        "function", Json.obj("name", fn.get("name"), "arguments", Json.write(toolArguments(fn, asked))));
            } else {
                content = "回复：" + asked + (images > 0 ? "（收到 " + images + " 张图片）" : "");
            }
        }
        String reasoning = wantsReasoning(req) ? "思考：对方的消息有 " + asked.codePointCount(0, asked.length()) + " 个字，照原话回复。" : null;
        int prompt = 0;
        // Token counts come from tokens(), roughly four characters per token, not from a
        // tokenizer, so prompt and completion figures differ from those OpenAI reports for the
        // same text.
        for (Map<String, Object> m : messages) prompt += tokens(text(m.get("content")));
        String args = toolCall == null ? null : (String) ((Map<String, Object>) toolCall.get("function")).get("arguments");
        int completion = tokens(content) + tokens(reasoning) + tokens(args);
        Map<String, Object> usage = Json.obj("prompt_tokens", prompt, "completion_tokens", completion, "total_tokens", prompt + completion);
        String finish = toolCall == null ? "stop" : "tool_calls";
        String id = "chatcmpl-" + UUID.randomUUID();
        long created = System.currentTimeMillis() / 1000;

        // Any n in the request is ignored and exactly one choice is returned, whereas OpenAI
        // returns n choices.
        if (!Boolean.TRUE.equals(req.get("stream"))) {
            Map<String, Object> message = Json.obj("role", "assistant", "content", content);
            if (reasoning != null) message.put("reasoning_content", reasoning);
            if (toolCall != null) message.put("tool_calls", List.of(toolCall));
            sendJson(ex, 200, Json.obj("id", id, "object", "chat.completion", "created", created, "model", model,
                    "choices", List.of(Json.obj("index", 0, "message", message, "finish_reason", finish)), "usage", usage));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        List<Map<String, Object>> deltas = new ArrayList<>();
        deltas.add(Json.obj("role", "assistant", "content", ""));
        for (String piece : split(reasoning)) deltas.add(Json.obj("reasoning_content", piece));
        for (String piece : split(content)) deltas.add(Json.obj("content", piece));
        if (toolCall != null) {
            Map<?, ?> f = (Map<?, ?>) toolCall.get("function");
            deltas.add(Json.obj("tool_calls", List.of(Json.obj("index", 0, "id", toolCall.get("id"), "type", "function",
                    "function", Json.obj("name", f.get("name"), "arguments", "")))));
            for (String piece : split(args)) {
                deltas.add(Json.obj("tool_calls", List.of(Json.obj("index", 0, "function", Json.obj("arguments", piece)))));
            }
        }
        for (Map<String, Object> delta : deltas) {
            event(out, Json.obj("id", id, "object", "chat.completion.chunk", "created", created, "model", model,
                    "choices", List.of(Json.obj("index", 0, "delta", delta, "finish_reason", null))));
            if (chunkDelayMillis > 0) Thread.sleep(chunkDelayMillis);
        }
        // Usage rides on the finish chunk of every stream, whereas OpenAI streams usage only when
        // stream_options.include_usage is set, and then in a separate last chunk whose choices
        // list is empty.
        event(out, Json.obj("id", id, "object", "chat.completion.chunk", "created", created, "model", model,
                "choices", List.of(Json.obj("index", 0, "delta", Json.obj(), "finish_reason", finish)), "usage", usage));
        out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static void event(OutputStream out, Object chunk) throws IOException {
        out.write(("data: " + Json.write(chunk) + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The tool whose name the text holds (the longest such), else the one whose name ends with the word after "call"/"调用". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> pickTool(List<Map<String, Object>> tools, String text) {
        Matcher call = CALL.matcher(text);
        String called = call.find() ? call.group(1) : null;
        Map<String, Object> named = null, ending = null;
        for (Map<String, Object> tool : tools) {
            Map<String, Object> fn = (Map<String, Object>) tool.getOrDefault("function", tool);
            String name = str(fn.get("name"));
            if (name.isEmpty()) continue;
            if (Pattern.compile("(?<![\\w])" + Pattern.quote(name) + "(?![\\w])", Pattern.CASE_INSENSITIVE).matcher(text).find()) {
                if (named == null || name.length() > str(named.get("name")).length()) named = fn;
            } else if (called != null && name.endsWith(called)) {
                ending = fn;
            }
        }
        return named != null ? named : ending;
    }

    /** Arguments from the text after the tool's name: a JSON object, else key=value pairs, else numbers or the rest. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toolArguments(Map<String, Object> fn, String text) {
        String name = str(fn.get("name"));
        Matcher at = Pattern.compile("(?<![\\w])" + Pattern.quote(name) + "(?![\\w])", Pattern.CASE_INSENSITIVE).matcher(text);
        Matcher call = CALL.matcher(text);
        String rest = at.find() ? text.substring(at.end()) : call.find() ? text.substring(call.end()) : text;
        int open = rest.indexOf('{'), close = rest.lastIndexOf('}');
        if (open >= 0 && close > open) {
            try {
                return Json.parseObject(rest.substring(open, close + 1));
            } catch (RuntimeException notJson) {
                // fall through to the other forms
            }
        }
        Map<String, Object> params = (Map<String, Object>) fn.getOrDefault("parameters", Map.of());
        Map<String, Object> props = (Map<String, Object>) params.getOrDefault("properties", Map.of());
        Map<String, Object> args = new LinkedHashMap<>();
        for (String p : props.keySet()) {
            Matcher kv = Pattern.compile("(?<![\\w])" + Pattern.quote(p) + "\\s*[=:：]\\s*(\"[^\"]*\"|[^\\s,，;；]+)").matcher(rest);
            if (kv.find()) args.put(p, typed(kv.group(1).replace("\"", ""), props.get(p)));
        }
        if (!args.isEmpty()) return args;
        Matcher numbers = NUMBER.matcher(rest);
        String plain = rest.replaceAll("^[\\s:：,，]+|[\\s。.!！?？]+$", "");
        boolean textUsed = false;
        for (Map.Entry<String, Object> p : props.entrySet()) {
            String type = str(((Map<String, Object>) p.getValue()).get("type"));
            if ((type.equals("number") || type.equals("integer")) && numbers.find()) {
                args.put(p.getKey(), typed(numbers.group(), p.getValue()));
            } else if (type.equals("string") && !textUsed) {
                args.put(p.getKey(), plain.isEmpty() ? text : plain);
                textUsed = true;
            }
        }
        return args;
    }

    @SuppressWarnings("unchecked")
    private static Object typed(String value, Object schema) {
        String type = schema instanceof Map ? str(((Map<String, Object>) schema).get("type")) : "";
        try {
            if (type.equals("integer")) return Long.parseLong(value);
            if (type.equals("number")) return value.contains(".") ? Double.parseDouble(value) : (Object) Long.parseLong(value);
        } catch (NumberFormatException notNumber) {
            return value;
        }
        if (type.equals("boolean")) return Boolean.parseBoolean(value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private static boolean wantsReasoning(Map<String, Object> req) {
        Object effort = req.get("reasoning_effort");
        if (effort instanceof String && !effort.equals("none")) return true;
        if (Boolean.TRUE.equals(req.get("enable_thinking")) || Boolean.TRUE.equals(req.get("include_reasoning"))) return true;
        Object thinking = req.get("thinking");
        if (Boolean.TRUE.equals(thinking) || thinking instanceof Map && "enabled".equals(((Map<String, Object>) thinking).get("type"))) return true;
        Object reasoning = req.get("reasoning");
        return reasoning instanceof Map && !Boolean.FALSE.equals(((Map<String, Object>) reasoning).get("enabled"))
                && !"none".equals(((Map<String, Object>) reasoning).get("effort"));
    }

    /** The text of a message content: a string, or the text parts of a list. */
    private static String text(Object content) {
        if (content instanceof List) {
            StringBuilder b = new StringBuilder();
            for (Object part : (List<?>) content) {
                if (part instanceof Map && ((Map<?, ?>) part).get("text") != null) b.append(((Map<?, ?>) part).get("text"));
                else if (part instanceof String) b.append(part);
            }
            return b.toString();
        }
        return content == null ? "" : String.valueOf(content);
    }

    /** About one token per four characters, rounded up. */
    private static int tokens(String s) {
        return s == null ? 0 : (s.codePointCount(0, s.length()) + 3) / 4;
    }

    /** The text in about four pieces, split between code points. */
    private static List<String> split(String s) {
        List<String> pieces = new ArrayList<>();
        if (s == null || s.isEmpty()) return pieces;
        int[] cps = s.codePoints().toArray();
        int size = Math.max(1, (cps.length + 3) / 4);
        for (int k = 0; k < cps.length; k += size) pieces.add(new String(cps, k, Math.min(size, cps.length - k)));
        return pieces;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    // ---- images ----

    private void images(HttpExchange ex, Map<String, Object> req) throws IOException {
        // The images always come back as b64_json whatever response_format says, whereas OpenAI's
        // dall-e models return a url by default; any WxH size is taken and capped at 2048 per
        // side, whereas OpenAI accepts only a fixed list of sizes per model and rejects others.
        String prompt = str(req.get("prompt"));
        int n = req.get("n") instanceof Number ? Math.max(1, ((Number) req.get("n")).intValue()) : 1;
        String size = req.get("size") == null ? "1024x1024" : str(req.get("size"));
        String[] wh = size.split("x");
        int w = Math.min(2048, Integer.parseInt(wh[0].trim())), h = Math.min(2048, Integer.parseInt(wh[1].trim()));
        List<Object> data = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            int rgb = (prompt.hashCode() + k) * 0x9E3779B1; // spread, so that images of one prompt differ visibly
            data.add(Json.obj("b64_json", Base64.getEncoder().encodeToString(png(w, h, rgb, prompt)), "revised_prompt", prompt));
        }
        sendJson(ex, 200, Json.obj("created", System.currentTimeMillis() / 1000, "size", w + "x" + h, "output_format", "png", "data", data));
    }

    /** A w×h PNG in one colour with the prompt in an iTXt chunk. */
    private static byte[] png(int w, int h, int rgb, String prompt) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.finish();
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.write("Description".getBytes(StandardCharsets.ISO_8859_1));
        text.write(new byte[5]);
        text.write(prompt.getBytes(StandardCharsets.UTF_8));
        pngChunk(out, "iTXt", text.toByteArray());
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- speech and transcription ----

    /** A 16-bit mono WAV tone, 0.2 s plus 0.08 s per character (divided by speed), with the text in LIST/INFO/ICMT. */
    private static byte[] speech(String input, Map<String, Object> req) {
        double speed = req.get("speed") instanceof Number ? Math.max(0.25, ((Number) req.get("speed")).doubleValue()) : 1.0;
        int samples = (int) (RATE * (0.2 + 0.08 * input.codePointCount(0, input.length())) / speed);
        double freq = 200 + Math.floorMod(str(req.get("voice")).hashCode(), 400);
        byte[] text = (input + "\0").getBytes(StandardCharsets.UTF_8);
        int textPad = text.length % 2;
        int list = 4 + 8 + text.length + textPad;
        ByteBuffer b = ByteBuffer.allocate(12 + 24 + 8 + list + 8 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(b.capacity() - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(list).put("INFO".getBytes(StandardCharsets.US_ASCII))
                .put("ICMT".getBytes(StandardCharsets.US_ASCII)).putInt(text.length).put(text).put(new byte[textPad]);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int k = 0; k < samples; k++) b.putShort((short) (6000 * Math.sin(2 * Math.PI * freq * k / RATE)));
        return b.array();
    }

    /** The text a speech WAV carries, else the duration of a WAV, else the size of the upload. */
    private static String transcribe(byte[] audio) {
        if (audio.length >= 12 && new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            ByteBuffer b = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
            int byteRate = 0;
            int pos = 12;
            while (pos + 8 <= audio.length) {
                String id = new String(audio, pos, 4, StandardCharsets.US_ASCII);
                int size = b.getInt(pos + 4);
                if (id.equals("fmt ")) byteRate = b.getInt(pos + 16);
                if (id.equals("LIST") && new String(audio, pos + 8, 4, StandardCharsets.US_ASCII).equals("INFO")) {
                    for (int sub = pos + 12; sub + 8 <= pos + 8 + size; sub += 8 + b.getInt(sub + 4) + (b.getInt(sub + 4) % 2)) {
                        if (new String(audio, sub, 4, StandardCharsets.US_ASCII).equals("ICMT")) {
                            return new String(audio, sub + 8, b.getInt(sub + 4), StandardCharsets.UTF_8).replace("\0", "");
                        }
                    }
                }
                if (id.equals("data") && byteRate > 0) return String.format("音频时长 %.1f 秒", (double) size / byteRate);
                pos += 8 + size + size % 2;
            }
        }
        return "音频 " + audio.length + " 字节";
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(byte[] raw, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int headerEnd = indexOf(raw, blank, pos);
            int next = headerEnd < 0 ? -1 : indexOf(raw, delim, headerEnd);
            if (next < 0) break;
            String headers = new String(raw, pos, headerEnd - pos, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(raw, headerEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k + needle.length <= hay.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---- embeddings ----

    private void embeddings(HttpExchange ex, Map<String, Object> req, String model) throws IOException {
        Object input = req.get("input");
        List<?> inputs = input instanceof List ? (List<?>) input : List.of(str(input));
        // Vectors default to 256 dimensions and encoding_format is ignored, whereas OpenAI's
        // text-embedding-3 models default to their full size (1536 for the small one) and can
        // return base64 instead of a list of floats.
        int dims = req.get("dimensions") instanceof Number ? ((Number) req.get("dimensions")).intValue() : 256;
        List<Object> data = new ArrayList<>();
        int used = 0;
        for (int k = 0; k < inputs.size(); k++) {
            String text = str(inputs.get(k));
            used += tokens(text);
            double[] v = new double[dims];
            Matcher words = WORD.matcher(text.toLowerCase());
            while (words.find()) {
                int h = words.group().hashCode();
                v[Math.floorMod(h, dims)] += ((h >>> 16) & 1) == 0 ? 1 : -1;
            }
            double norm = Math.sqrt(Arrays.stream(v).map(x -> x * x).sum());
            List<Double> vector = new ArrayList<>(dims);
            for (double x : v) vector.add(norm == 0 ? 0.0 : x / norm);
            data.add(Json.obj("object", "embedding", "index", k, "embedding", vector));
        }
        sendJson(ex, 200, Json.obj("object", "list", "data", data, "model", model,
                "usage", Json.obj("prompt_tokens", used, "total_tokens", used)));
    }
}
