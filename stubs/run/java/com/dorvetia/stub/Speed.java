/*
 * Stand-in of the speed-test host: /__down?bytes=N answers N bytes (at most 25 MB), sent as they
 * are written so the app measures the transfer.
 */
package com.dorvetia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;

final class Speed {
    private Speed() {
    }

    static void handle(HttpExchange ex, String path) throws Exception {
        if (!path.equals("/__down")) {
            LocalServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        long bytes = Math.min(25_000_000L, Long.parseLong(LocalServer.query(ex).getOrDefault("bytes", "0")));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes);
        byte[] chunk = new byte[64 * 1024];
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = bytes; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, left));
            }
        }
    }
}
