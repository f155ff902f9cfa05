/*
 * Stand-in servers' endpoints, by host and path (see LocalServer).
 */
package com.dorvetia.stub;

import com.sun.net.httpserver.HttpHandler;

final class Routes {
    private Routes() {
    }

    static HttpHandler find(String host, String path) {
        return null;
    }
}
