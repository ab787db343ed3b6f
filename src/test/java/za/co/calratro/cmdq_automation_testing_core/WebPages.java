/*
 * Runs the JDK's built-in HTTP server on an ephemeral loopback port. It serves each page from the
 * given map, using the map key as the path, and wraps the page in a minimal HTML document. Any
 * unknown path still gets status 200, with a fixed fallback body.
 */
package za.co.calratro.cmdq_automation_testing_core;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves small HTML pages that the browser tests write, on a free loopback port.
 */
public final class WebPages implements AutoCloseable {

    private final HttpServer server;

    public WebPages(Map<String, String> pages) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash, so /login looks up the key login and the root
            // path looks up the empty key.
            String page = pages.getOrDefault(exchange.getRequestURI().getPath().substring(1), "<p>no such page</p>");
            byte[] body = ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length given is the UTF-8 byte count, not the character count, so pages with
            // non-ASCII text are sent whole.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url(String page) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + page;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
