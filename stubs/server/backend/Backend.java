package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for the operator's backend, which can't be had here; not part of the app. It listens
 * on 127.0.0.1:8080 (stubs/hosts points the app's hosts there) and answers from the files in
 * stubs/data, or in the folder that -Dbackend.data names:
 * the channel list, the guide, the APKs of a package, images and APK files, and a redirect for
 * TYPE_REAL channels; it records channel access and always refuses the licence check.
 * Run alone: java stubs/server/backend/Backend.java
 */
public class Backend implements HttpHandler {
    /** Channel access records, as their query strings. */
    public static final List<String> accessRecords = new CopyOnWriteArrayList<>();
    /** Answers that take the place of a path's own, for a run with other data. */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static HttpServer server;

    private final Path data = Paths.get(System.getProperty("backend.data", "stubs/data"));

    public static void main(String[] args) {
        if (!start())
            System.out.println("Something already listens on port 8080");
    }

    /** Starts the server unless something already listens on the port; true if this started it. */
    public static synchronized boolean start() {
        if (server != null)
            return false;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 8080), 50);
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new Backend());
        server.start();
        return true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String answer = answers.get(path);
        if (answer != null) {
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/checkTermOfValidity.htm")) {
            send(exchange, 403, "refused".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/channelAccessRecord.htm")) {
            accessRecords.add(query);
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/getApkUpdateInfo.htm")) {
            // One APK a line: the lines of the package asked for make the answer.
            String apkPackage = query == null ? "" : query.replaceFirst("^.*apkPackage=([^&]*).*$", "$1");
            String apks = Files.readAllLines(data.resolve("getApkUpdateInfo.htm")).stream()
                    .filter(line -> line.contains("\"packageName\": \"" + apkPackage + "\""))
                    .map(line -> line.trim().replaceFirst(",$", ""))
                    .collect(Collectors.joining(",", "[", "]"));
            send(exchange, 200, apks.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/real/")) {
            exchange.getResponseHeaders().add("Location", "/live/" + path.substring(6) + ".rm");
            send(exchange, 302, new byte[0]);
        } else {
            Path file = data.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/img/") || path.startsWith("/apk/"))
                file = data.resolve(path.substring(1));
            if (Files.isRegularFile(file))
                send(exchange, 200, Files.readAllBytes(file));
            else
                send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
