package testutil;

import config.Statistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the token-server stand-in (stubs/server/TokenServer.java) once per test JVM on a free loopback port, points
 * the app at it, and gives the tests its output lines and a way to mint bind QR texts.
 */
public final class TestServer {
    private static String baseUrl;
    private static Path privacyDir;
    private static final List<String> lines = new CopyOnWriteArrayList<>();

    /** Starts the server on first use and sets the app's base URL to it; returns that URL. */
    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            privacyDir = Files.createTempDirectory("privacy");
            for (File file : new File("src/test/resources/privacy").listFiles()) {
                Files.copy(file.toPath(), privacyDir.resolve(file.getName()));
            }
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/TokenServer.java", String.valueOf(port), privacyDir.toString())
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            if (first == null || !first.startsWith("TokenServer on")) throw new IllegalStateException("server: " + first);
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) lines.add(line);
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            baseUrl = "http://127.0.0.1:" + port;
        }
        Statistics.setBaseUrl(baseUrl);
        return baseUrl;
    }

    /** The server's privacy folder: a copy of src/test/resources/privacy that a test may change. */
    public static Path privacyDir() {
        return privacyDir;
    }

    /** The lines the server printed so far (one per request; a bind prints uid, token_id and the seed in hex). */
    public static List<String> lines() {
        return lines;
    }

    /** Asks the server for a one-time bind QR text for the uid and nickname. */
    public static String mintQr(String uid, String nick) throws Exception {
        return get(start() + "/qr?uid=" + uid + "&nick=" + URLEncoder.encode(nick, "UTF-8"));
    }

    /** Plain GET against the server, outside the app. */
    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
