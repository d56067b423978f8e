// Part of the replacement of the app's server: its core. A JDK HTTP server on a free local port with an
// in-memory store seeded from seed.json beside this file, and the helpers the areas share (rows, find, nextId,
// page). Each area adds its endpoints with route(...) in an install() called from the constructor; a route
// returns JSON or text, or the bytes of a file (byte[]). The app reaches it through the system property
// nortafen.server.
package com.nortafen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    public static final String SEED = "stubs/server/com/nortafen/server/seed.json";

    /** One endpoint: returns the JSON (or text) of a 200, or throws Reply for another status. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A request as a route sees it. */
    public static class Call {
        public String method, path, query, token, type;
        public Matcher match;
        public JSONObject body;
        public byte[] raw;
        /** Headers the reply carries besides Content-Type (a route may set that one too). */
        public final Map<String, String> headers = new HashMap<>();
    }

    /** A reply with another status than 200. */
    public static class Reply extends RuntimeException {
        final int status;
        final String body;

        public Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body.toString();
        }
    }

    public final JSONObject data;
    public final Map<String, JSONObject> tokens = new HashMap<>();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> routes = new ArrayList<>();
    private final HttpServer http;

    /** Starts a server on a free port and points the app at it (system property nortafen.server). */
    public static Server start() throws Exception {
        Server server = new Server();
        System.setProperty("nortafen.server", "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    private Server() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), "utf-8"));
        UserRoutes.install(this);
        ContentRoutes.install(this);
        MemberRoutes.install(this);
        SettingRoutes.install(this);
        PostRoutes.install(this);
        SearchRoutes.install(this);
        EventRoutes.install(this);
        ArticleRoutes.install(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String path, Route route) {
        routes.add(new Object[]{method, Pattern.compile(path), route});
    }

    /** The account the call's token belongs to; an unknown token is a 401 with status_code 2. */
    public JSONObject member(Call call) {
        JSONObject account = tokens.get(call.token);
        if (account == null) throw error(401, 2, "token expired");
        return account;
    }

    /** The store's records under key that pass the test, in stored order. */
    public List<JSONObject> rows(String key, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = data.optJSONArray(key);
        for (int i = 0; i < all.length(); i++) if (test.test(all.optJSONObject(i))) rows.add(all.optJSONObject(i));
        return rows;
    }

    /** The first record under key whose field is the value (compared as text), or null (always for ""). */
    public JSONObject find(String key, String field, Object value) {
        String text = String.valueOf(value);
        List<JSONObject> found = rows(key, r -> !text.isEmpty() && text.equals(r.optString(field)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The id a new record under key gets: one more than the largest field (1 when there is none). */
    public int nextId(String key, String field) {
        int id = 0;
        for (JSONObject row : rows(key, r -> true)) id = Math.max(id, row.optInt(field));
        return id + 1;
    }

    /** Page {page} (from 1) of the list, size a page. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    public static Reply error(int status, int statusCode, String message) {
        return new Reply(status, json("status_code", statusCode, "message", message));
    }

    public static JSONObject json(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return new JSONObject(map);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        call.query = exchange.getRequestURI().getQuery();
        call.token = exchange.getRequestHeaders().getFirst("token");
        call.type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        call.raw = read(exchange.getRequestBody());
        String body = new String(call.raw, "utf-8");
        log.add(call.method + " " + call.path + " " + body);
        int status = 200;
        String reply;
        byte[] bytes = null;
        try {
            call.body = body.isEmpty() || call.type.startsWith("multipart/") ? new JSONObject() : new JSONObject(body);
            Route route = null;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(call.path);
                if (r[0].equals(call.method) && m.matches()) {
                    call.match = m;
                    route = (Route) r[2];
                }
            }
            if (route == null) throw error(404, 0, "no such endpoint");
            Object result = route.handle(call);
            if (result instanceof byte[]) bytes = (byte[]) result;
            reply = String.valueOf(result);
        } catch (Reply r) {
            status = r.status;
            reply = r.body;
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        if (bytes == null) bytes = reply.getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : call.headers.entrySet())
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
