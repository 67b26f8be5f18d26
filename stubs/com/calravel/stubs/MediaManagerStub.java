package com.calravel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the PBS Media Manager API, which can't be reached from here: an HTTP server on this
 * machine that answers the endpoints the app calls from a catalogue file. The catalogue maps each
 * id to an object with its "type" (show, season, episode, special or asset), its "parent" id and
 * its "attributes"; every answer is computed from it and the request.
 */
public final class MediaManagerStub {

    /** Page size of lists when the request names none. */
    static final int DEFAULT_PAGE_SIZE = 3;

    private final Map<String, JsonObject> mObjects = new LinkedHashMap<>();
    private final String mOrigin;
    private final HttpServer mServer;

    public MediaManagerStub(Path catalogue, String baseUrl) throws IOException {
        JsonParser.parseString(Files.readString(catalogue)).getAsJsonObject().entrySet()
                .forEach(e -> mObjects.put(e.getKey(), e.getValue().getAsJsonObject()));
        final URI base = URI.create(baseUrl);
        mOrigin = base.getScheme() + "://" + base.getAuthority();
        mServer = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final URI uri = exchange.getRequestURI();
        final List<String> path = Arrays.stream(uri.getPath().split("/")).filter(s -> !s.isEmpty()).toList();
        final Map<String, List<String>> query = parseQuery(uri.getRawQuery());
        int status = 200;
        JsonObject answer;
        try {
            answer = answer(path, query, uri);
        } catch (NoSuchElementException e) {
            status = 404;
            answer = new JsonObject();
            answer.addProperty("detail", "Not found.");
        }
        final byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(List<String> path, Map<String, List<String>> query, URI uri) {
        if (path.equals(List.of("assets"))) {
            final String showId = first(query, "show-id");
            return page(mObjects.keySet().stream()
                    .filter(id -> type(id).equals("asset") && ancestors(id).contains(showId)), query, uri);
        }
        if (path.size() < 2) throw new NoSuchElementException();
        final String id = find(path.get(1), path.get(0).replaceAll("s$", ""));
        if (path.size() == 2) {
            final JsonObject answer = new JsonObject();
            answer.add("data", value(id));
            return answer;
        }
        final String childType = path.get(2).replaceAll("s$", "");
        return page(mObjects.keySet().stream()
                .filter(child -> id.equals(parent(child)) && type(child).equals(childType)), query, uri);
    }

    /**
     * Filters by asset type and availability window, sorts and pages the listed objects.
     */
    private JsonObject page(Stream<String> ids, Map<String, List<String>> query, URI uri) {
        final List<String> types = query.getOrDefault("type", List.of());
        final List<String> windows = query.containsKey("window")
                ? Arrays.asList(first(query, "window").split(",")) : null;
        Stream<String> listed = ids
                .filter(id -> types.isEmpty() || types.contains(attr(id, "object_type")))
                .filter(id -> windows == null || windows.stream().anyMatch(w -> isOpen(id, w)));
        final String sort = first(query, "sort");
        if (sort != null) {
            final Comparator<String> byField = Comparator.comparing(id -> attr(id, sort.replaceFirst("^-", "")),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            listed = listed.sorted(sort.startsWith("-") ? byField.reversed() : byField);
        }
        final List<String> all = listed.toList();
        final int size = query.containsKey("page-size") ? Integer.parseInt(first(query, "page-size")) : DEFAULT_PAGE_SIZE;
        final int page = query.containsKey("page") ? Integer.parseInt(first(query, "page")) : 1;

        final JsonArray data = new JsonArray();
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(id -> data.add(value(id)));
        final JsonObject links = new JsonObject();
        if (page * size < all.size()) {
            final String others = uri.getRawQuery() == null ? "" : Arrays.stream(uri.getRawQuery().split("&"))
                    .filter(p -> !p.startsWith("page=")).map(p -> p + "&").collect(Collectors.joining());
            links.addProperty("next", mOrigin + uri.getRawPath() + "?" + others + "page=" + (page + 1));
        }
        final JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("links", links);
        return answer;
    }

    /**
     * An object as the API gives it; an asset with its parent tree, an episode or special with its
     * assets.
     */
    private JsonObject value(String id) {
        final JsonObject attributes = mObjects.get(id).getAsJsonObject("attributes").deepCopy();
        if (type(id).equals("asset")) {
            attributes.add("parent_tree", tree(parent(id)));
        } else if (type(id).equals("episode") || type(id).equals("special")) {
            final JsonArray assets = new JsonArray();
            mObjects.keySet().stream().filter(a -> id.equals(parent(a))).forEach(a -> assets.add(value(a)));
            attributes.add("assets", assets);
        }
        return object(id, attributes);
    }

    /**
     * An object with its parents nested in its attributes under their types: an episode holds its
     * season, a season or special its show.
     */
    private JsonObject tree(String id) {
        final JsonObject attributes = mObjects.get(id).getAsJsonObject("attributes").deepCopy();
        final String parent = parent(id);
        if (parent != null) attributes.add(type(parent), tree(parent));
        return object(id, attributes);
    }

    private JsonObject object(String id, JsonObject attributes) {
        final JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("type", type(id));
        object.add("attributes", attributes);
        return object;
    }

    /**
     * Whether the asset's availability window of that name holds the present; "end" may be left out.
     */
    private boolean isOpen(String id, String window) {
        final JsonElement availabilities = mObjects.get(id).getAsJsonObject("attributes").get("availabilities");
        if (availabilities == null || !availabilities.getAsJsonObject().has(window)) return false;
        final JsonObject dates = availabilities.getAsJsonObject().getAsJsonObject(window);
        final OffsetDateTime now = OffsetDateTime.now();
        return now.isAfter(OffsetDateTime.parse(dates.get("start").getAsString()))
                && (!dates.has("end") || now.isBefore(OffsetDateTime.parse(dates.get("end").getAsString())));
    }

    private String find(String id, String type) {
        if (!mObjects.containsKey(id) || !type(id).equals(type)) throw new NoSuchElementException(id);
        return id;
    }

    private List<String> ancestors(String id) {
        final List<String> result = new ArrayList<>();
        for (String p = parent(id); p != null; p = parent(p)) result.add(p);
        return result;
    }

    private String type(String id) {
        return mObjects.get(id).get("type").getAsString();
    }

    private String parent(String id) {
        final JsonElement parent = mObjects.get(id).get("parent");
        return parent == null ? null : parent.getAsString();
    }

    private String attr(String id, String name) {
        final JsonElement value = mObjects.get(id).getAsJsonObject("attributes").get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String first(Map<String, List<String>> query, String name) {
        final List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        final Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            final String[] parts = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
