package com.dorraria.wkimtiandroid.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the site's device config service that SccEngine.init asks:
 * GET /api/v1/deviceConfig?manufacturer=&model=&hardware=&cpuType= answers the entry of
 * stubs/site/api/deviceConfig.json for "manufacturer/model", else its "default" entry.
 */
public class DeviceConfigHandler implements HttpHandler {
    static final File DATA = new File(SiteServer.ROOT, "api/deviceConfig.json");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JsonObject devices = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), "UTF-8"))
                .getAsJsonObject();
        JsonElement entry = devices.get(query.get("manufacturer") + "/" + query.get("model"));
        if (entry == null) {
            entry = devices.get("default");
        }
        SiteServer.reply(exchange, 200, "application/json; charset=utf-8", entry.toString().getBytes("UTF-8"));
    }
}
