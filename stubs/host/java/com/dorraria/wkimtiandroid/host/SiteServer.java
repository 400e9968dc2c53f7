package com.dorraria.wkimtiandroid.host;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the meeting site: a plain HTTP server on 127.0.0.1 that serves the files under stubs/site/
 * (GET path = file path). Other parts of the stand-in add their own paths with {@link #handle}.
 */
public class SiteServer {
    public static final File ROOT = new File("stubs/site");

    private final HttpServer mServer;

    public SiteServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(ROOT, exchange.getRequestURI().getPath());
                if (!file.isFile() || !file.getCanonicalPath().startsWith(ROOT.getCanonicalPath())) {
                    reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    String name = file.getName();
                    String type = name.endsWith(".txt") || name.endsWith(".json") ? "text/plain" : "text/html";
                    reply(exchange, 200, type + "; charset=utf-8", Files.readAllBytes(file.toPath()));
                }
            }
        });
        handle("/api/v1/deviceConfig", new DeviceConfigHandler());
    }

    public HttpContext handle(String path, HttpHandler handler) {
        return mServer.createContext(path, handler);
    }

    public SiteServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** host:port, the form the user types as a site. */
    public String site() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String url() {
        return "http://" + site();
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
