/*
 * Stands in for the IntoYou backend at https://service.example/ (the truelove78/database/*.php
 * endpoints declared in api/ApiService) and for the freegeoip.net IP lookup that
 * base/LocationBaseActivity asks. It keeps what the app sends in memory and answers every query
 * from that store, in the JSON shapes of model/response and model/server. It serves TLS with the
 * localhost key in stubs/backend/localhost.p12, whose certificate is the app's asset
 * cert/1516497331.cert, and serves the pictures the app uploads under /pictures/.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** The port of the app's server_base_url and ip_lookup_url settings. */
    public static final int DEFAULT_PORT = 8443;
    /** Rows a paged list answers at most. */
    private static final int PAGE_SIZE = 30;
    /** Half-width in degrees of the area the map asks about (query_map_default_coorddistance). */
    private static final double MAP_BOX = 0.5;
    private static final String KEY_STORE = "stubs/backend/localhost.p12";
    private static final char[] KEY_PASSWORD = "intoyou".toCharArray();
    /** A status of 2, 3 or 4 marks a removed profile; 2 is what a delete sets. */
    private static final int STATUS_REMOVED = 2;
    /** The statusDataServer of a short (list) user record. */
    private static final int STATUS_SHORT = 1;

    /** The IP lookup table: address -> latitude, longitude, country code, country, region, city. */
    private static final Map<String, String[]> IP_TABLE = new HashMap<>();

    static {
        String[] saoPaulo = {"-23.5475", "-46.6361", "BR", "Brazil", "Sao Paulo", "Sao Paulo"};
        IP_TABLE.put("127.0.0.1", saoPaulo);
        IP_TABLE.put("0:0:0:0:0:0:0:1", saoPaulo);
    }

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, JsonObject> likes = new LinkedHashMap<>();
    private final Map<String, JsonObject> activities = new LinkedHashMap<>();
    private final List<JsonObject> abuses = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend replacement listening on https://localhost:" + port + "/");
    }

    /**
     * Listens on the loopback address and port, run from the project folder (the key store path
     * is relative to it).
     */
    public static BackendServer start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        BackendServer backend = new BackendServer();
        backend.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/pictures/")) {
                byte[] picture = pictures.get(path.substring("/pictures/".length()));
                send(exchange, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
            } else if (path.startsWith("/json")) {
                // Only the two loopback addresses in IP_TABLE resolve, and any other caller gets
                // 404 with an empty object. The public lookup this imitates also resolves public
                // addresses.
                String[] row = IP_TABLE.get(exchange.getRemoteAddress().getAddress().getHostAddress());
                JsonObject out = new JsonObject();
                if (row != null) {
                    out.addProperty("latitude", Double.parseDouble(row[0]));
                    out.addProperty("longitude", Double.parseDouble(row[1]));
                    out.addProperty("country_code", row[2]);
                    out.addProperty("country_name", row[3]);
                    out.addProperty("region_name", row[4]);
                    out.addProperty("city", row[5]);
                }
                sendJson(exchange, row == null ? 404 : 200, out);
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                JsonObject out = answer(path.substring(path.lastIndexOf('/') + 1), body, host);
                sendJson(exchange, out == null ? 404 : 200, out == null ? envelope(new JsonObject(), false, "404", path) : out);
            }
        } catch (Exception e) {
            sendJson(exchange, 500, envelope(new JsonObject(), false, "500", String.valueOf(e)));
        }
    }

    /**
     * Runs one endpoint: stores what it is sent or answers from the store. Null for an unknown
     * endpoint.
     */
    private JsonObject answer(String endpoint, String body, String host) {
        JsonObject in = body.startsWith("{") ? gson.fromJson(body, JsonObject.class) : new JsonObject();
        Map<String, String> form = form(body);
        String id = form.getOrDefault("id", "");
        JsonObject out = new JsonObject();
        switch (endpoint) {
            case "insertUpdateUser.php": {
                JsonObject user = users.computeIfAbsent(str(in, "id"), k -> new JsonObject());
                for (Map.Entry<String, JsonElement> e : in.entrySet())
                    user.add(e.getKey(), e.getValue());
                break;
            }
            case "selectUserComplete.php": {
                JsonObject user = users.get(id);
                if (user != null) {
                    for (Map.Entry<String, JsonElement> e : user.entrySet())
                        out.add(e.getKey(), e.getValue().deepCopy());
                    out.addProperty("currentLikesLove", likesOf(l -> str(l, "likedId").equals(id) && num(l, "type") == 0).count());
                    out.addProperty("currentLikesHot", likesOf(l -> str(l, "likedId").equals(id) && num(l, "type") == 1).count());
                    List<JsonObject> own = posts.values().stream().filter(p -> str(p, "userId").equals(id))
                            .sorted(Comparator.comparingDouble((JsonObject p) -> num(p, "date")).reversed()).collect(Collectors.toList());
                    out.add("listPosts", postList(own));
                    out.add("listCommentUsers", userServers(commenters(own)));
                }
                break;
            }
            case "selectUsersCloseToMe.php": {
                double lastDistance = dbl(form, "lastDistance");
                out.add("listUsers", page(nearbyUsers(form, true).filter(n -> lastDistance <= 0 || num(n, "distance") > lastDistance),
                        Comparator.comparingDouble(n -> num(n, "distance"))));
                break;
            }
            case "selectUsersAroundTheWorld.php": {
                double lastDate = dbl(form, "lastDate");
                out.add("listUsers", page(nearbyUsers(form, true).filter(n -> num(n, "lastUpdate") < lastDate),
                        Comparator.comparingDouble((JsonObject n) -> num(n, "lastUpdate")).reversed()));
                break;
            }
            case "selectUsersMap.php": {
                double lat = dbl(form, "lat"), lng = dbl(form, "lng");
                out.add("listUsers", page(nearbyUsers(form, false).filter(n -> Math.abs(num(n, "lat") - lat) < MAP_BOX && Math.abs(num(n, "lng") - lng) < MAP_BOX),
                        Comparator.comparingDouble(n -> num(n, "distance"))));
                break;
            }
            case "selectBatchCommentUsers.php": {
                JsonArray list = new JsonArray();
                for (String userId : idList(form))
                    if (users.containsKey(userId))
                        list.add(nearbyUser(users.get(userId), form));
                out.add("listUsers", list);
                break;
            }
            case "selectBatchRemovedUsers.php": {
                JsonArray list = new JsonArray();
                for (String userId : idList(form))
                    if (users.containsKey(userId) && num(users.get(userId), "status") >= STATUS_REMOVED)
                        list.add(userId);
                out.add("listUsers", list);
                break;
            }
            case "updateUserDeleteStatus.php":
                if (users.containsKey(id))
                    users.get(id).addProperty("status", STATUS_REMOVED);
                break;
            case "updateUserRewardFeaturedBg.php":
                if (users.containsKey(id))
                    users.get(id).addProperty("rewardFeatureBg", Long.parseLong(form.get("lastDate")));
                break;
            case "insertLike.php":
                likes.put(str(in, "id"), in);
                break;
            case "deleteLike.php":
                likes.remove(id);
                break;
            case "selectLikesForUser.php": {
                JsonArray list = new JsonArray();
                likesOf(l -> str(l, "userId").equals(id) || str(l, "likedId").equals(id)).forEach(list::add);
                out.add("listLikes", list);
                break;
            }
            case "selectFavoritesForUser.php":
                out.add("listUsers", likedUsers(likesOf(l -> str(l, "userId").equals(id) && num(l, "type") == 1).map(l -> str(l, "likedId")), form));
                break;
            case "selectAdmirersForUser.php":
                out.add("listUsers", likedUsers(likesOf(l -> str(l, "likedId").equals(id) && num(l, "type") <= 1).map(l -> str(l, "userId")), form));
                break;
            case "insertPost.php": {
                String pictureId = str(in, "id");
                String postId = str(in, "postId").isEmpty() ? pictureId : str(in, "postId");
                String url = str(in, "url");
                if (!str(in, "file").isEmpty()) {
                    pictures.put(pictureId + ".jpg", Base64.getMimeDecoder().decode(str(in, "file")));
                    url = "https://" + host + "/pictures/" + pictureId + ".jpg";
                }
                JsonObject picture = new JsonObject();
                picture.addProperty("id", pictureId);
                picture.addProperty("primary", in.has("primary") && in.get("primary").getAsBoolean());
                picture.addProperty("desc", str(in, "desc"));
                picture.addProperty("url", url);
                picture.addProperty("isFacebookServer", in.has("isFacebookServer") && in.get("isFacebookServer").getAsBoolean());
                JsonObject post = new JsonObject();
                post.addProperty("id", postId);
                post.addProperty("userId", str(in, "userId"));
                post.addProperty("date", (long) num(in, "date"));
                post.add("picture", picture);
                posts.put(postId, post);
                out.addProperty("imageUrl", url);
                break;
            }
            case "selectPostsUpdated.php": {
                double lastDate = dbl(form, "lastDate");
                int gender = (int) dbl(form, "genderHerHim");
                List<JsonObject> page = posts.values().stream()
                        .filter(p -> num(p, "date") < lastDate && listed(users.get(str(p, "userId")))
                                && (gender <= 0 || num(users.get(str(p, "userId")), "gender") == gender))
                        .sorted(Comparator.comparingDouble((JsonObject p) -> num(p, "date")).reversed())
                        .limit(PAGE_SIZE).collect(Collectors.toList());
                Set<String> userIds = page.stream().map(p -> str(p, "userId")).collect(Collectors.toCollection(LinkedHashSet::new));
                userIds.addAll(commenters(page));
                out.add("listPosts", postList(page));
                out.add("listUsers", likedUsers(userIds.stream(), Map.of()));
                break;
            }
            case "selectPost.php": {
                JsonObject post = posts.get(id);
                if (post != null) {
                    out.add("post", postList(List.of(post)).get(0));
                    out.add("listCommentUsers", userServers(commenters(List.of(post))));
                }
                break;
            }
            case "deletePost.php":
                posts.remove(id);
                comments.values().removeIf(c -> str(c, "ownerId").equals(id));
                break;
            case "deletePicturePost.php":
                posts.values().removeIf(p -> str(p.getAsJsonObject("picture"), "id").equals(id));
                break;
            case "updatePicture.php":
                for (JsonObject post : posts.values())
                    if (str(post.getAsJsonObject("picture"), "id").equals(str(in, "id")))
                        post.getAsJsonObject("picture").add("primary", in.get("primary"));
                break;
            case "insertComment.php":
                comments.put(str(in, "id"), in);
                break;
            case "deleteComment.php":
                comments.remove(id);
                break;
            case "insertUpdateRecentActivity.php":
                activities.put(str(in, "id"), in);
                break;
            case "selectRecentActivitiesForUser.php": {
                List<JsonObject> list = activities.values().stream().filter(a -> str(a, "userId").equals(id))
                        .sorted(Comparator.comparingDouble((JsonObject a) -> num(a, "date")).reversed()).collect(Collectors.toList());
                JsonArray entries = new JsonArray();
                list.forEach(entries::add);
                out.add("listRecentActivity", entries);
                out.add("listUsers", userServers(list.stream().map(a -> str(a, "agentId")).collect(Collectors.toCollection(LinkedHashSet::new))));
                break;
            }
            case "insertAbuse.php":
                abuses.add(in);
                break;
            case "insertFeedback.php":
                feedback.add(form.getOrDefault("feedback", ""));
                break;
            default:
                return null;
        }
        return envelope(out, true, "", "");
    }

    /** A profile shows in the lists once its status is 1 (active, not new and not removed). */
    private boolean listed(JsonObject user) {
        return user != null && num(user, "status") == 1;
    }

    private Stream<JsonObject> likesOf(Predicate<JsonObject> filter) {
        return likes.values().stream().filter(filter);
    }

    /**
     * Listed users as NearbyUser objects, filtered by the form's genderHerHim and, when asked, its
     * age range (a negative bound is no bound).
     */
    private Stream<JsonObject> nearbyUsers(Map<String, String> form, boolean byAge) {
        int gender = (int) dbl(form, "genderHerHim");
        int min = form.containsKey("ageRangeMinHerHim") ? (int) dbl(form, "ageRangeMinHerHim") : -1;
        int max = form.containsKey("ageRangeMaxHerHim") ? (int) dbl(form, "ageRangeMaxHerHim") : -1;
        return users.values().stream().filter(this::listed)
                .filter(u -> gender <= 0 || num(u, "gender") == gender)
                .filter(u -> !byAge || ((min < 0 || num(u, "age") >= min) && (max < 0 || num(u, "age") <= max)))
                .map(u -> nearbyUser(u, form));
    }

    private JsonArray page(Stream<JsonObject> users, Comparator<JsonObject> order) {
        JsonArray list = new JsonArray();
        users.sorted(order).limit(PAGE_SIZE).forEach(list::add);
        return list;
    }

    /** The listed users among the ids, once each, of the form's genderHerHim, as NearbyUser objects. */
    private JsonArray likedUsers(Stream<String> ids, Map<String, String> form) {
        JsonArray list = new JsonArray();
        int gender = (int) dbl(form, "genderHerHim");
        ids.distinct().map(users::get).filter(this::listed)
                .filter(u -> gender <= 0 || num(u, "gender") == gender)
                .forEach(u -> list.add(nearbyUser(u, form)));
        return list;
    }

    /**
     * A UserServer: id, gender, username, reward and the pictures of the user's posts. Its
     * statusDataServer is above a full profile's (0), so the app keeps a cached full profile.
     */
    private JsonObject userServer(JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(user, "id"));
        out.addProperty("statusDataServer", STATUS_SHORT);
        out.addProperty("gender", (int) num(user, "gender"));
        out.addProperty("username", str(user, "username"));
        out.addProperty("rewardFeatureBg", (long) num(user, "rewardFeatureBg"));
        JsonArray pictures = new JsonArray();
        posts.values().stream().filter(p -> str(p, "userId").equals(str(user, "id")))
                .map(p -> p.getAsJsonObject("picture"))
                .sorted(Comparator.comparing((JsonObject p) -> !p.get("primary").getAsBoolean()))
                .forEach(pictures::add);
        out.add("listPictures", pictures);
        return out;
    }

    private JsonArray userServers(Set<String> ids) {
        JsonArray list = new JsonArray();
        for (String userId : ids)
            if (users.containsKey(userId))
                list.add(userServer(users.get(userId)));
        return list;
    }

    /** A NearbyUser, with its distance in km from the form's lat/lng when the form has them. */
    private JsonObject nearbyUser(JsonObject user, Map<String, String> form) {
        JsonObject out = userServer(user);
        out.addProperty("age", (int) num(user, "age"));
        out.addProperty("countryCode", str(user, "countryCode"));
        out.addProperty("lastUpdate", (long) num(user, "lastUpdate"));
        out.addProperty("lat", num(user, "lat"));
        out.addProperty("lng", num(user, "lng"));
        out.addProperty("picQtde", out.getAsJsonArray("listPictures").size());
        double distance = 0;
        if (form.containsKey("lat") && form.containsKey("lng")) {
            double lat1 = Math.toRadians(dbl(form, "lat")), lat2 = Math.toRadians(num(user, "lat"));
            double dLat = lat2 - lat1, dLng = Math.toRadians(num(user, "lng") - dbl(form, "lng"));
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            distance = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
        out.addProperty("distance", distance);
        return out;
    }

    /** PostServer objects: the stored post with its comments and its count of post likes. */
    private JsonArray postList(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject post : list) {
            JsonObject p = post.deepCopy();
            JsonArray listComments = new JsonArray();
            comments.values().stream().filter(c -> str(c, "ownerId").equals(str(post, "id")))
                    .sorted(Comparator.comparingDouble(c -> num(c, "date")))
                    .forEach(c -> {
                        JsonObject comment = new JsonObject();
                        comment.addProperty("id", str(c, "id"));
                        comment.addProperty("date", (long) num(c, "date"));
                        comment.addProperty("text", str(c, "text"));
                        comment.addProperty("userId", str(c, "userId"));
                        listComments.add(comment);
                    });
            p.add("listComments", listComments);
            p.addProperty("currentLikes", likesOf(l -> str(l, "likedId").equals(str(post, "id")) && num(l, "type") == 2).count());
            out.add(p);
        }
        return out;
    }

    private Set<String> commenters(List<JsonObject> postList) {
        Set<String> postIds = postList.stream().map(p -> str(p, "id")).collect(Collectors.toSet());
        return comments.values().stream().filter(c -> postIds.contains(str(c, "ownerId")))
                .map(c -> str(c, "userId")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The form's listUsers: a JSON array of user ids. */
    private List<String> idList(Map<String, String> form) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : gson.fromJson(form.getOrDefault("listUsers", "[]"), JsonArray.class))
            ids.add(e.getAsString());
        return ids;
    }

    private static JsonObject envelope(JsonObject out, boolean sucesso, String cdErro, String msgErro) {
        out.addProperty("sucesso", sucesso);
        out.addProperty("cdErro", cdErro);
        out.addProperty("msgErro", msgErro);
        return out;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        if (!body.startsWith("{"))
            for (String pair : body.split("&"))
                if (!pair.isEmpty()) {
                    int i = pair.indexOf('=');
                    form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
        return form;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static double dbl(Map<String, String> form, String key) {
        return Double.parseDouble(form.getOrDefault(key, "0"));
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject out) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
