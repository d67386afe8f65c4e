/*
 * Serves the cortex counters over HTTP: one server instance answers every request path with the
 * JSON that CortexSharedState.toJson builds at the time of the request.
 */
package com.example.teammanagement.cortex;

import com.example.teammanagement.TeamManagementMod;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class CortexDashboardServer {
    /**
     * Holds the running server, or null; it changes only inside the synchronized start.
     */
    private static HttpServer server;

    private CortexDashboardServer() {}

    /** A server started earlier is stopped first, so each server start serves on its configured port. */
    public static synchronized void start(int port) {
        if (server != null) {
            // stop(0) does not wait for exchanges still in progress.
            server.stop(0);
            server = null;
        }
        try {
            // Binds to all interfaces on the given port; a backlog of 0 leaves the queue size to
            // the system default.
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            http.createContext("/", exchange -> {
                byte[] body = CortexSharedState.toJson().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The length is the UTF-8 byte count, not the character count, so the fixed length
                // in the header matches the bytes written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            // Assigned only after start succeeds, so a failed bind leaves server null and nothing
            // serves until start is called again.
            server = http;
        } catch (IOException e) {
            TeamManagementMod.LOGGER.error("[Dashboard] Could not bind port {}", port, e);
        }
    }
}
