/*
 * Stand-in for the app's backend (a game's server, not rebuilt): an HTTP server on 127.0.0.1 that
 * answers each POST with BaseResponseVo JSON read from a data folder, and keeps what it was sent.
 *
 * Data files: one per path, named after the path without its leading "/", "/" turned to "_", then
 * "__" and the api name when the request names one (the "api" query, or a member of the JSON in the
 * "data" field), then ".json":
 *   POST /forum.topic/like                   -> forum.topic_like.json
 *   POST /index.php/App/index?api=game_list  -> index.php_App_index__game_list.json
 * When a file's "data" is a list and the request sends page and pagecount (as fields or in the
 * "data" JSON), only that page of the list is answered (page counts from 1). A path with no file
 * gets 404.
 *
 * The folder is the app start's setting quavizo.backend.data; stubs/backend-data/ is the sample.
 */
package com.quavizo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {

    /** One request as it came: its path, query, fields (form fields and text parts) and file parts ("name=filename"). */
    public static final class Request {
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String> files = new ArrayList<>();

        Request(String path) {
            this.path = path;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File dataDir;
    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private BackendStub(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static BackendStub start(File dataDir) throws IOException {
        return new BackendStub(dataDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Request> requests() {
        return requests;
    }

    public void close() {
        server.stop(0);
    }

    /** The data file's name for a path and api name (null when the request names none). */
    public static String fileName(String path, String api) {
        return path.replaceFirst("^/", "").replace('/', '_') + (api == null ? "" : "__" + api) + ".json";
    }

    private void answer(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        requests.add(request);

        Map<String, String> params = new LinkedHashMap<>(request.query);
        params.putAll(request.fields);
        try {
            JsonElement data = GSON.fromJson(request.fields.get("data"), JsonElement.class);
            if (data != null && data.isJsonObject()) {
                for (Map.Entry<String, JsonElement> member : data.getAsJsonObject().entrySet()) {
                    params.put(member.getKey(), member.getValue().isJsonPrimitive() ? member.getValue().getAsString() : member.getValue().toString());
                }
            }
        } catch (RuntimeException notJson) {
            // a data field that is not JSON names no api and no page
        }

        File file = new File(dataDir, fileName(request.path, params.get("api")));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject response = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        if (response.get("data") != null && response.get("data").isJsonArray() && params.containsKey("page") && params.containsKey("pagecount")) {
            JsonArray all = response.getAsJsonArray("data");
            int pageCount = Integer.parseInt(params.get("pagecount"));
            int from = (Integer.parseInt(params.get("page")) - 1) * pageCount;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + pageCount, all.size()); i++) {
                page.add(all.get(i));
            }
            response.add("data", page);
        }
        byte[] out = GSON.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body (read as ISO-8859-1, so each byte stays one char) into its parts. */
    private static void parseMultipart(byte[] body, String boundary, Request into) {
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary));
        for (int i = 1; i < parts.length; i++) {
            int headersEnd = parts[i].indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = parts[i].substring(0, headersEnd);
            String content = parts[i].substring(headersEnd + 4, parts[i].length() - 2);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            String partName = name.find() ? name.group(1) : "";
            if (filename.find()) {
                into.files.add(partName + "=" + filename.group(1));
            } else {
                into.fields.put(partName, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
