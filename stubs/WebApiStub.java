// Stand-in for the music service's Web API (not the service): answers, over HTTP on 127.0.0.1, the
// calls that the app's Connectors make, from the data file's user, playlists and tracks held in memory.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WebApiStub {

    private final Path folder;
    private final JsonObject user;
    private final Map<String, JsonObject> tracks = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;

    /** Loads the data file; relative urls in it ("/covers/p1.png") are served from its folder. */
    public WebApiStub(String dataFile) throws IOException {
        Path path = Paths.get(dataFile).toAbsolutePath();
        folder = path.getParent();
        JsonObject data = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        user = data.getAsJsonObject("user");
        for (JsonElement track : data.getAsJsonArray("tracks")) {
            tracks.put(track.getAsJsonObject().get("id").getAsString(), track.getAsJsonObject());
        }
        for (JsonElement playlist : data.getAsJsonArray("playlists")) {
            playlists.put(playlist.getAsJsonObject().get("id").getAsString(), playlist.getAsJsonObject());
        }
    }

    /** Starts on a free port; returns the API's base address, "http://127.0.0.1:PORT/v1/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", this::api);
        server.createContext("/covers/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file), "image/png");
            } else {
                send(exchange, 404, new byte[0], "image/png");
            }
        });
        server.start();
        return root() + "v1/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A new token that the API then accepts (the sign-in stand-in hands it out). */
    public synchronized String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** The track ids of a playlist in its current order. */
    public synchronized List<String> order(String playlistId) {
        List<String> ids = new ArrayList<>();
        playlists.get(playlistId).getAsJsonArray("tracks").forEach(id -> ids.add(id.getAsString()));
        return ids;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A url of the data file; a relative one ("/covers/p1.png") is served here. */
    private JsonElement url(JsonElement url) {
        return url.isJsonNull() || !url.getAsString().startsWith("/") ? url
                : new JsonPrimitive(root() + url.getAsString().substring(1));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            picked.add(key, from.get(key));
        }
        return picked;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // An issued token stays accepted for as long as this stub runs, unlike the real Web API,
        // which answers 401 once a token has expired.
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            reply(exchange, 401, "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}");
            return;
        }
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        if (method.equals("GET") && path.length == 1 && path[0].equals("me")) {
            reply(exchange, 200, user.toString());
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("me") && path[1].equals("playlists")) {
            JsonArray items = new JsonArray();
            for (JsonObject playlist : playlists.values()) {
                JsonObject item = pick(playlist, "id", "name");
                JsonArray images = new JsonArray();
                if (playlist.has("image")) {
                    JsonObject image = new JsonObject();
                    image.add("url", url(playlist.get("image")));
                    images.add(image);
                }
                item.add("images", images);
                JsonObject owner = new JsonObject();
                owner.add("id", playlist.get("owner"));
                item.add("owner", owner);
                JsonObject total = new JsonObject();
                total.addProperty("total", playlist.getAsJsonArray("tracks").size());
                item.add("tracks", total);
                items.add(item);
            }
            // The whole list comes back as a bare items array and any limit or offset in the query
            // is ignored, unlike the real Web API, which pages its results and adds fields such as
            // total, limit, offset and next.
            reply(exchange, 200, "{\"items\":" + items + "}");
        } else if (path.length == 3 && path[0].equals("playlists") && path[2].equals("tracks")) {
            JsonObject playlist = playlists.get(path[1]);
            if (playlist == null) {
                reply(exchange, 404, "{\"error\":{\"status\":404,\"message\":\"Not found.\"}}");
            } else if (method.equals("GET")) {
                JsonArray items = new JsonArray();
                for (JsonElement id : playlist.getAsJsonArray("tracks")) {
                    // an id the data file has no track for is a removed track, which comes as null
                    JsonObject known = tracks.get(id.getAsString());
                    JsonObject track = null;
                    if (known != null) {
                        // Only these track fields are sent, a subset of the real Web API's track
                        // object, which also carries fields such as uri and duration_ms.
                        track = pick(known, "id", "name", "artists", "album");
                        track.add("preview_url", url(known.get("preview_url")));
                    }
                    JsonObject item = new JsonObject();
                    item.add("track", track);
                    items.add(item);
                }
                // Again every item comes in one reply with no paging fields, unlike the real Web
                // API, which pages playlist items.
                reply(exchange, 200, "{\"items\":" + items + "}");
            } else if (method.equals("PUT")) {
                reorder(exchange, playlist);
            } else {
                reply(exchange, 405, "{\"error\":{\"status\":405,\"message\":\"Method not allowed\"}}");
            }
        } else if (method.equals("GET") && path.length == 1 && path[0].equals("audio-features")) {
            String query = exchange.getRequestURI().getQuery();
            JsonArray features = new JsonArray();
            for (String id : (query == null ? "" : query.replaceFirst("^ids=", "")).split(",")) {
                JsonObject track = tracks.get(id);
                if (track == null) {
                    features.add(JsonNull.INSTANCE);
                } else {
                    // Only these feature fields are copied, fewer than the real Web API sends,
                    // which also include key, mode and acousticness among others.
                    features.add(pick(track, "id", "energy", "valence", "danceability", "tempo", "loudness"));
                }
            }
            reply(exchange, 200, "{\"audio_features\":" + features + "}");
        } else {
            reply(exchange, 404, "{\"error\":{\"status\":404,\"message\":\"Service not found\"}}");
        }
    }

    /** PUT {"uris": ["spotify:track:ID", ...]}: the owner alone may, with known tracks only. */
    private void reorder(HttpExchange exchange, JsonObject playlist) throws IOException {
        if (!playlist.get("owner").equals(user.get("id"))) {
            reply(exchange, 403, "{\"error\":{\"status\":403,\"message\":\"You cannot modify this playlist.\"}}");
            return;
        }
        JsonArray order = new JsonArray();
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement uri : body.getAsJsonArray("uris")) {
                String id = uri.getAsString().replaceFirst("^spotify:track:", "");
                if (!uri.getAsString().startsWith("spotify:track:") || !tracks.containsKey(id)) {
                    throw new IllegalArgumentException(uri.getAsString());
                }
                order.add(id);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"error\":{\"status\":400,\"message\":\"Invalid track uri\"}}");
            return;
        }
        playlist.add("tracks", order);
        reply(exchange, 200, "{\"snapshot_id\":\"" + UUID.randomUUID() + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
