/*
 * Runs an HTTP server in the test JVM that answers every path from the files under stubs/server
 * and points MyConfig's two static URLs at it. The URLs stay changed after the server stops.
 */
package com.music.hamassia.zakaria01;

import com.music.hamassia.zakaria01.config.MyConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stand-in web server: serves stubs/server on 127.0.0.1, with the links inside its JSON files
 * pointed at its own port, and points MyConfig at it.
 */
final class StubServer {

    static HttpServer start(int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The bound port is read back, so start(0) gets a free port and a base URL carrying that
        // number.
        final String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // A request for /ringtones.json resolves to stubs/server/ringtones.json, relative to
            // the working directory.
            Path file = Paths.get("stubs/server", exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body != null && file.toString().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("http://localhost:8765", base).getBytes(StandardCharsets.UTF_8);
            }
            // A length of -1 sends no body; a missing file or a folder gives 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        MyConfig.URL_RINGTONES_JSON = base + "/ringtones.json";
        MyConfig.URL_OTHER_APPS_JSON = base + "/other_apps.json";
        return server;
    }
}
