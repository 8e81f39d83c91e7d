// Stand-in for the SDK's servers (api.gamesdk.example, api.gameportal.example, api.paysdk.example, api.sdkservice.example) on a loopback port.
package cn.sy233.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The client encrypts every request with a per-request key that it never sends (its public key is hidden), so this
 * server cannot read the parameters: it answers by path, with {"status":200,"message":"","data":...}, keeps the
 * orders it placed, records the paths it was asked for, and serves the files a download needs.
 * Tests may replace the answer of a path (for example a refused login).
 */
public class SdkServer {
    public static final String H5_ZIP = "/files/h5.zip";
    public static final String GAME_APK = "/files/game.apk";

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> orders = new ArrayList<>();
    private int logins;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        files.put(H5_ZIP, h5Bundle("2"));
        byte[] apk = new byte[256 * 1024];
        new Random(7).nextBytes(apk);
        files.put(GAME_APK, apk);
    }

    public SdkServer start() {
        server.start();
        System.setProperty("sy233.server", origin());
        return this;
    }

    public void stop() {
        System.clearProperty("sy233.server");
        server.stop(0);
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Replaces the answer of a path with the given status, message and data (JSON text, or null). */
    public synchronized void answer(String path, int status, String message, String data) {
        answers.put(path, envelope(status, message, data));
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized int count(String path) {
        int n = 0;
        for (String p : requests) if (p.equals(path)) n++;
        return n;
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bundle like the one the app ships, with the given build number. */
    public static byte[] h5Bundle(String buildNo) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(("{\"buildNo\":\"" + buildNo + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(("<html><body>build " + buildNo + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            requests.add(path);
            if (files.containsKey(path)) {
                body = files.get(path);
                type = "application/octet-stream";
            } else {
                body = (answers.containsKey(path) ? answers.get(path) : route(path)).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (body != null && range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.sendResponseHeaders(body == null ? 404 : from > 0 ? 206 : 200, body == null ? -1 : body.length - from);
        if (body != null) {
            // Files go out in small timed pieces, as over a real network, so that a download can be paused.
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length; i += 16 * 1024) {
                    out.write(body, i, Math.min(16 * 1024, body.length - i));
                    out.flush();
                    if (type.startsWith("application/octet")) sleep();
                }
            } catch (IOException e) {
                // the client paused or cancelled the download
            }
        }
        exchange.close();
    }

    private String route(String path) {
        switch (path) {
            case "/sdk/user3rd/login":
            case "/sdk/user3rd/guestlogin":
            case "/sdk/user3rd/qqLogin":
            case "/sdk/user3rd/auroraOneClickLogin":
                logins++;
                return envelope(200, "", "{\"uid\":\"10001\",\"token\":\"user-token-" + logins + "\",\"uName\":\"player1\","
                        + "\"nickname\":\"player1\",\"isLoginPwd\":true,\"age\":30,\"son\":[" + subAccount() + "]}");
            case "/sdk/user/loginson":
                return envelope(200, "", subAccount());
            case "/sdk/user3rd/popgamemsg":
                return envelope(200, "", "{\"newsId\":\"7\",\"newsName\":\"Server notice\",\"newsContents\":\"Maintenance at 02:00.\"}");
            case "/sdk/game/getWelfarePrompt":
                return envelope(200, "", "{\"notReceiveGift\":1}");
            case "/sdk/game/updateSdkVersion":
                return envelope(200, "", "{\"h5Url\":\"https://api.gameportal.example" + H5_ZIP + "\",\"h5Md5\":\"" + md5(files.get(H5_ZIP)) + "\"}");
            case "/api/update/getUpdateInfo":
                return envelope(200, "", "{\"game\":{\"packageName\":\"com.ixnetia.sdk\",\"gameName\":\"Web Game\",\"versionDesc\":\"New levels\","
                        + "\"downloadUrl\":\"https://api.gameportal.example" + GAME_APK + "\",\"fileSize\":" + files.get(GAME_APK).length
                        + ",\"md5\":\"" + md5(files.get(GAME_APK)) + "\"}}");
            case "/sdk/user3rd/placeorder":
                orders.add("T" + (1000 + orders.size()));
                return envelope(200, "", "{\"tradeNo\":\"" + orders.get(orders.size() - 1)
                        + "\",\"responseBody\":\"app_id=stub&biz_content=order\",\"tradeType\":\"wx\"}");
            case "/sdk/user/paystatus":
                // No payment ever reaches this server: the last order stays pending.
                return envelope(200, "", orders.isEmpty() ? null : "{\"status\":1}");
            default:
                return envelope(200, "", null);
        }
    }

    private String subAccount() {
        return "{\"id\":\"20001\",\"nickname\":\"hero\",\"token\":\"sub-token-" + logins + "\",\"status\":1,\"isDefault\":true}";
    }

    private static void sleep() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String envelope(int status, String message, String data) {
        return "{\"status\":" + status + ",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }
}
