/*
 * Stand-in for the portal's web server (http://www.portal.example/, which can't be had here).
 * It serves the feed and page-data documents from the files under stubs/portal/data, a folder's
 * document from its index.json, and 404 for anything else. start() points the app at it through
 * the JVM's http.proxyHost and http.proxyPort settings. Compiled with the tests, not the app.
 */
package com.jaldato.com.imujer.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PortalServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            final File root = new File("stubs/portal/data").getAbsoluteFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> serve(root, exchange));
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (file.isDirectory()) {
            file = new File(file, "index.json");
        }
        boolean found = file.getCanonicalPath().startsWith(root.getPath()) && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", found ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
