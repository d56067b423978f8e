// Part of the replacement of the app's server: the beacon locator, a stand-in for the server that
// com.ixvobex.rtls.ScanController asks (http://locator.example/). GET /locate?uuid=&major=&minor=&rssi=
// answers where the beacon's device is, in the locator's AP reply {"code","msg","data":{...}}; the device
// is inside the beacon's hot zone (hotzone "1", its action in hotzone_message) when rssi >= the beacon's
// rssi0. Beacons are seeded from locator.json beside this file. The SDK reaches it as an HTTP proxy for
// plain-http hosts (the app's own server, on 127.0.0.1, is not proxied).
package com.nortafen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class LocatorServer {

    public static final String SEED = "stubs/server/com/nortafen/server/locator.json";

    public final JSONArray beacons;
    private final HttpServer http;
    private int seqNo;

    public static LocatorServer start() throws Exception {
        LocatorServer server = new LocatorServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    private LocatorServer() throws Exception {
        beacons = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), "utf-8")).getJSONArray("beacons");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/locate", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try {
            bytes = locate(exchange.getRequestURI().getQuery()).toString().getBytes("utf-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The AP reply for a beacon sighting. */
    public synchronized JSONObject locate(String rawQuery) throws JSONException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&"))
            query.put(pair.split("=")[0], pair.split("=")[1]);
        JSONObject reply = new JSONObject().put("code", "1").put("msg", "unknown beacon");
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            if (!b.getString("uuid").equalsIgnoreCase(query.get("uuid")) || b.getInt("major") != Integer.parseInt(query.get("major"))
                    || b.getInt("minor") != Integer.parseInt(query.get("minor")))
                continue;
            boolean inside = Integer.parseInt(query.get("rssi")) >= b.getInt("rssi0");
            JSONObject zone = inside ? b.getJSONObject("hotzone") : new JSONObject();
            reply = new JSONObject().put("code", "0").put("msg", "").put("data", new JSONObject()
                    .put("apno", b.getString("apno")).put("RSSI", query.get("rssi")).put("rssi0", b.getInt("rssi0"))
                    .put("pointx", b.getString("pointx")).put("pointy", b.getString("pointy")).put("seq_no", ++seqNo)
                    .put("hotzone", inside ? "1" : "0").put("hotzone_id", zone.optString("id"))
                    .put("hotzone_message", zone.optString("message")).put("hotzone_file", zone.optString("file"))
                    .put("hotzone_file_ext", zone.optString("ext")));
        }
        return reply;
    }
}
