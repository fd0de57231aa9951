// Stand-in for the SDK maker's ad server: a plain replacement on this machine so the SDK's calls can run here (see README.md).
// It answers the routes of com.common.UrlConfig from files in a data folder and prints one line per request.
package com.norvofen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One entry per request, the same text as the line printed for it. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final ExecutorService pool;
    private final String host;
    private final File dataDir;

    private StubServer(String host, int port, File dataDir) throws IOException {
        this.host = host;
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static StubServer start(String host, int port, File dataDir) throws IOException {
        StubServer s = new StubServer(host, port, dataDir);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String detail = !body.isEmpty() ? body : (query != null ? query : "");
            String line = ("StubServer " + method + " " + path + " " + detail).trim().replaceAll("[\r\n]+", " ");
            received.add(line);
            System.out.println(line);

            if (path.equals("/ad/config")) {
                String gameId = param(query, "gameId");
                File f = new File(dataDir, "config_" + gameId + ".json");
                reply(ex, 200, "application/json", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            } else if (path.equals("/log/ad") || path.equals("/log/time") || path.equals("/log/show")
                    || path.equals("/log/test") || path.equals("/user/login") || path.equals("/user/login_tmp")) {
                reply(ex, 200, "application/json", "{\"status\":1}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sprinkle/ads")) {
                String text = new String(Files.readAllBytes(new File(dataDir, "sprinkle.json").toPath()), StandardCharsets.UTF_8);
                text = text.replace("{server}", "http://" + host + ":" + getPort());
                reply(ex, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                File f = new File(new File(dataDir, "images"), new File(path.substring("/images/".length())).getName());
                if (f.isFile()) {
                    reply(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                } else {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String param(String query, String name) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1: no body (HttpServer's way of sending Content-Length 0)
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    /** Arguments: host port dataDir. Runs until the process is killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StubServer host port dataDir");
            System.exit(2);
        }
        StubServer s = start(args[0], Integer.parseInt(args[1]), new File(args[2]));
        System.err.println("StubServer listening on http://" + args[0] + ":" + s.getPort() + " with data " + args[2]);
    }
}
