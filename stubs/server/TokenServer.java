// A stand-in for the token server of the app (plain JDK, no libraries). It does the server's real
// work for every request the app makes from config.Statistics: one-time bind QR texts, bind (RSA
// wrapped seed), token validity, server time, feedback and its images, privacy version and text,
// avatars, web pages by page code and the report sink. Point the app at it with
// config.Statistics.setBaseUrl("http://127.0.0.1:<port>").
//
// Run:   java stubs/server/TokenServer.java <port> [privacy-dir]
// Mint a bind QR text:   curl 'http://127.0.0.1:<port>/qr?uid=12345678&nick=Alice'
// privacy-dir (optional) holds zh_cn.html, zh_hk.html, en.html, ja.html: first line the title, the
// rest the HTML content; the privacy version is the newest file time. Without it the version is 0.
// Every request prints one line; a bind prints the uid, token_id and seed (hex), so the codes the
// app shows can be checked (TOTP: HMAC-SHA1, 30 s, 6 digits).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class TokenServer {
    static final long QR_LIFETIME_MS = 5 * 60 * 1000L;
    static final String SIG_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final String[] PRIVACY_LANGS = {"zh_cn", "zh_hk", "en", "ja"};
    static final SecureRandom random = new SecureRandom();

    /** A QR signature issued for one uid. */
    static final class Sig {
        final String uid;
        final long expiresAt;
        boolean used;

        Sig(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    /** The active token of a uid; a newer bind replaces it, which revokes the older token_id. */
    record Binding(String tokenId, byte[] seed) {
    }

    static final Map<String, Sig> sigs = new ConcurrentHashMap<>();
    static final Map<String, Binding> bindings = new ConcurrentHashMap<>();
    static final Map<Integer, Path> feedbackDirs = new ConcurrentHashMap<>();
    static final AtomicInteger lastFeedbackId = new AtomicInteger();
    static Path dataDir;
    static Path privacyDir;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        privacyDir = args.length > 1 ? Path.of(args[1]) : null;
        dataDir = Files.createTempDirectory("token-server");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TokenServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("TokenServer on http://127.0.0.1:" + port + ", feedback files under " + dataDir);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String line;
        try {
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/qr")) {
                line = mintQr(ex, query);
            } else if (method.equals("GET") && path.equals("/token/bind")) {
                line = bind(ex, query);
            } else if (method.equals("POST") && path.equals("/token/check")) {
                line = check(ex);
            } else if (method.equals("GET") && path.equals("/token/time")) {
                long now = System.currentTimeMillis() / 1000L;
                send(ex, 200, "application/json", "{\"result\":{\"time\":" + now + "}}");
                line = "time " + now;
            } else if (method.equals("POST") && path.equals("/feedback/submit")) {
                line = submitFeedback(ex);
            } else if (method.equals("POST") && path.equals("/feedback/upload_image")) {
                line = uploadImage(ex, query);
            } else if (method.equals("GET") && path.equals("/privacy/version")) {
                long version = privacyVersion();
                send(ex, 200, "application/json", "{\"code\":0,\"data\":{\"other\":" + version + "}}");
                line = "privacy version " + version;
            } else if (method.equals("GET") && path.equals("/privacy/text")) {
                line = privacyText(ex);
            } else if (method.equals("GET") && path.equals("/user/avatar")) {
                String url = baseUrl(ex) + "/avatar/" + URLEncoder.encode(query.getOrDefault("uid", ""), StandardCharsets.UTF_8) + ".png";
                send(ex, 200, "application/json", "{\"code\":0,\"data\":{\"url\":" + json(url) + "}}");
                line = "avatar url " + url;
            } else if (method.equals("GET") && path.startsWith("/avatar/") && path.endsWith(".png")) {
                line = avatar(ex, path.substring("/avatar/".length(), path.length() - 4));
            } else if (method.equals("GET") && path.startsWith("/page/")) {
                line = page(ex, path.substring("/page/".length()));
            } else if (method.equals("POST") && path.equals("/report")) {
                String body = readBody(ex);
                Matcher m = Pattern.compile("\"report_id\"\\s*:\\s*\"?(\\w+)").matcher(body);
                List<String> ids = new ArrayList<>();
                while (m.find()) {
                    ids.add(m.group(1));
                }
                send(ex, 200, "application/json", "{\"code\":0}");
                line = "report " + ids.size() + " records, report_id " + ids;
            } else {
                send(ex, 404, "text/plain", "not found");
                line = "not found";
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
            line = "failed: " + e;
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + ex.getResponseCode() + " " + line);
    }

    /** A one-time bind QR text for uid and nickname, valid for 5 minutes. */
    static String mintQr(HttpExchange ex, Map<String, String> query) throws IOException {
        String uid = query.getOrDefault("uid", "");
        String nick = query.getOrDefault("nick", "");
        if (!uid.matches("[1-9][0-9]*")) {
            send(ex, 400, "text/plain", "uid must be a positive decimal number");
            return "bad uid " + uid;
        }
        StringBuilder sig = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            sig.append(SIG_CHARS.charAt(random.nextInt(SIG_CHARS.length())));
        }
        sigs.put(sig.toString(), new Sig(uid, System.currentTimeMillis() + QR_LIFETIME_MS));
        String text = baseUrl(ex) + "/tradetoken?a=" + uid + "&b=" + URLEncoder.encode(nick, StandardCharsets.UTF_8) + "&d=" + sig;
        send(ex, 200, "text/plain; charset=utf-8", text);
        return "qr uid=" + uid + " sig=" + sig;
    }

    static synchronized String bind(HttpExchange ex, Map<String, String> query) throws Exception {
        String uid = query.getOrDefault("uid", "");
        Sig sig = sigs.get(query.getOrDefault("qrcode_sig", ""));
        if (sig == null || !sig.uid.equals(uid)) {
            return bindError(ex, uid, 1001, "Unknown QR code, please scan a new one.");
        }
        if (sig.used) {
            return bindError(ex, uid, 1002, "This QR code has been used, please scan a new one.");
        }
        if (System.currentTimeMillis() > sig.expiresAt) {
            return bindError(ex, uid, 1003, "This QR code has expired, please scan a new one.");
        }
        PublicKey key;
        try {
            // public_key is Base64 of the whole PEM text.
            String pem = new String(Base64.getDecoder().decode(query.getOrDefault("public_key", "")), StandardCharsets.US_ASCII);
            String der = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(der)));
        } catch (Exception e) {
            // -4: not the QR code's fault, so the app does not show the expired page.
            return bindError(ex, uid, -4, "Bad public key.");
        }
        sig.used = true;
        byte[] seed = new byte[20];
        random.nextBytes(seed);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String tokenSeed = Base64.getEncoder().encodeToString(cipher.doFinal(seed));
        byte[] id = new byte[8];
        random.nextBytes(id);
        String tokenId = HexFormat.of().formatHex(id);
        Binding old = bindings.put(uid, new Binding(tokenId, seed));
        send(ex, 200, "application/json", "{\"result\":{\"token_seed\":" + json(tokenSeed) + ",\"token_id\":" + json(tokenId) + "}}");
        return "bind uid=" + uid + " token_id=" + tokenId + " seed=" + HexFormat.of().formatHex(seed)
                + (old != null ? " revoked=" + old.tokenId() : "");
    }

    static String bindError(HttpExchange ex, String uid, int code, String msg) throws IOException {
        send(ex, 200, "application/json", "{\"error\":{\"error_code\":" + code + ",\"error_msg\":" + json(msg) + "}}");
        return "bind uid=" + uid + " error " + code + " " + msg;
    }

    /** [{"uid":n,"token_id":"t"},...]: valid only for the active token of the uid. */
    static String check(HttpExchange ex) throws IOException {
        String body = readBody(ex);
        Matcher item = Pattern.compile("\\{[^}]*\\}").matcher(body);
        StringBuilder result = new StringBuilder();
        List<String> revoked = new ArrayList<>();
        while (item.find()) {
            String uid = field(item.group(), "\"uid\"\\s*:\\s*\"?(\\d+)");
            String tokenId = field(item.group(), "\"token_id\"\\s*:\\s*\"([^\"]*)\"");
            Binding binding = bindings.get(uid);
            int valid = binding != null && binding.tokenId().equals(tokenId) ? 1 : 0;
            if (valid == 0) {
                revoked.add(uid + "/" + tokenId);
            }
            result.append(result.length() == 0 ? "" : ",").append("{\"uid\":").append(uid.isEmpty() ? "0" : uid)
                    .append(",\"token_id\":").append(json(tokenId)).append(",\"token_valid\":").append(valid).append('}');
        }
        send(ex, 200, "application/json", "{\"result\":[" + result + "]}");
        return "check invalid " + revoked;
    }

    static String submitFeedback(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readBody(ex));
        int id = lastFeedbackId.incrementAndGet();
        Path dir = Files.createDirectories(dataDir.resolve("feedback").resolve(String.valueOf(id)));
        Files.writeString(dir.resolve("feedback.txt"), "content: " + form.get("content") + "\nlogid: " + form.get("logid")
                + "\nextra: " + form.get("extra") + "\n");
        feedbackDirs.put(id, dir);
        send(ex, 200, "application/json", "{\"code\":0,\"data\":{\"id\":" + id + "}}");
        return "feedback id=" + id + " content=" + json(form.getOrDefault("content", ""));
    }

    /** Keeps the multipart "file" part under the feedback id. */
    static String uploadImage(HttpExchange ex, Map<String, String> query) throws IOException {
        Path dir = null;
        try {
            dir = feedbackDirs.get(Integer.parseInt(query.getOrDefault("feedback_id", "")));
        } catch (NumberFormatException e) {
            // unknown id below
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (dir == null) {
            send(ex, 200, "application/json", "{\"code\":1,\"msg\":\"unknown feedback_id\"}");
            return "upload unknown feedback_id " + query.get("feedback_id");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        List<String> saved = new ArrayList<>();
        if (b.find()) {
            byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            // Prepending CRLF lets the first delimiter match like the others.
            byte[] data = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(data, delimiter, headersStart);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    String name = Path.of(file.group(1)).getFileName().toString();
                    Files.write(dir.resolve(name), java.util.Arrays.copyOfRange(data, headersEnd + 4, next));
                    saved.add(name + " (" + (next - headersEnd - 4) + " bytes)");
                }
                start = next;
            }
        }
        if (saved.isEmpty()) {
            send(ex, 200, "application/json", "{\"code\":1,\"msg\":\"no file part\"}");
            return "upload feedback_id=" + query.get("feedback_id") + " no file part";
        }
        send(ex, 200, "application/json", "{\"code\":0}");
        return "upload feedback_id=" + query.get("feedback_id") + " saved " + saved + " in " + dir;
    }

    /** The newest privacy file time in seconds, 0 when there is none. */
    static long privacyVersion() {
        long newest = 0;
        for (String lang : PRIVACY_LANGS) {
            File file = privacyFile(lang);
            if (file != null && file.isFile()) {
                newest = Math.max(newest, file.lastModified() / 1000L);
            }
        }
        return newest;
    }

    static File privacyFile(String lang) {
        return privacyDir == null ? null : privacyDir.resolve(lang + ".html").toFile();
    }

    static String privacyText(HttpExchange ex) throws IOException {
        StringBuilder data = new StringBuilder();
        List<String> langs = new ArrayList<>();
        for (String lang : PRIVACY_LANGS) {
            File file = privacyFile(lang);
            if (file == null || !file.isFile()) {
                continue;
            }
            String text = Files.readString(file.toPath());
            int eol = text.indexOf('\n');
            String title = eol < 0 ? text : text.substring(0, eol);
            String content = eol < 0 ? "" : text.substring(eol + 1);
            data.append(data.length() == 0 ? "" : ",").append(json(lang)).append(":{\"title\":").append(json(title.trim()))
                    .append(",\"content\":").append(json(content)).append('}');
            langs.add(lang);
        }
        if (langs.isEmpty()) {
            send(ex, 200, "application/json", "{\"code\":1,\"msg\":\"no privacy text\"}");
            return "privacy text none";
        }
        send(ex, 200, "application/json", "{\"code\":0,\"data\":{" + data + "}}");
        return "privacy text " + langs;
    }

    /** A square in a colour of the uid. */
    static String avatar(HttpExchange ex, String uid) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((uid.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
        return "avatar uid=" + uid + " " + png.size() + " bytes";
    }

    /** The web page of a page code; it shows the device_id cookie the app set. */
    static String page(HttpExchange ex, String code) throws IOException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        Matcher m = Pattern.compile("device_id=([^;]*)").matcher(cookie);
        String deviceId = m.find() ? m.group(1) : "";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Page " + escapeHtml(code) + "</title></head>"
                + "<body><h1>Page " + escapeHtml(code) + "</h1><p>device_id: " + escapeHtml(deviceId) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
        return "page " + code + " device_id=" + deviceId;
    }

    static String baseUrl(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String field(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
