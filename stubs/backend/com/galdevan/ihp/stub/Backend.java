// Stand-in for the app's web backend (not available): a small working HTTPS server on port 443 of
// this machine that serves the app's hard-coded hosts (named in HOSTS, pointed at a loopback address
// by -Djdk.net.hosts.file). It stores what the app posts, in memory, and answers from what it stored
// and from the data files in stubs/backend-data (events, updates, their images).
package com.galdevan.ihp.stub;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class Backend {

    /** The app's hard-coded host names this server answers for. */
    public static final List<String> HOSTS = Collections.unmodifiableList(Arrays.asList(
            "service.example", "service-host.example", "members.example", "events.example",
            "portal.example", "backend.example", "media.example", "rewards-api.example",
            "wrapper.example"));

    private static final String TRUST_PASSWORD = "changeit";
    private static Backend instance;

    private final MockWebServer server = new MockWebServer();

    // What was stored. Every access holds the Backend's lock.
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<String, Integer> stars = new HashMap<>();
    private final Set<String> down = new HashSet<>();
    // answers set by tests for a command or path ("code body"), as a failing or odd backend gives
    private final Map<String, MockResponse> answers = new HashMap<>();
    // The file parts (name -> bytes) of each accepted test submission, in the order of its records.
    private final List<Map<String, byte[]>> testPictures = new ArrayList<>();
    // chat support: device tokens by token, and the pushes asked for (with the tokens they go to)
    private final Map<String, Map<String, String>> chatTokens = new LinkedHashMap<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();
    // Profiles and what hangs on them: profile fields by user id, the user each API key (the
    // Authorization header) stands for, follows ("follower>followed"), messages per pair of users
    // ("low-high"), uploaded files by name; blocks ("blocker>blocked" -> comment), when each user
    // was last seen (online for five minutes after a request with its key).
    private final Map<Integer, Map<String, String>> profiles = new TreeMap<>();
    private final Map<String, Integer> apiKeys = new HashMap<>();
    private final Map<String, String> follows = new LinkedHashMap<>();
    private final Map<String, String> blocks = new HashMap<>();
    private final Map<Integer, Long> seen = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private Backend() {
    }

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized Backend start() {
        if (instance != null) {
            return instance;
        }
        try {
            Backend backend = new Backend();
            backend.startServer();
            instance = backend;
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("could not start the backend stand-in", e);
        }
    }

    private void startServer() throws Exception {
        HeldCertificate.Builder certBuilder = new HeldCertificate.Builder()
                .commonName("localhost")
                .rsa2048()
                .addSubjectAlternativeName("localhost");
        for (String host : HOSTS) {
            certBuilder.addSubjectAlternativeName(host);
        }
        HeldCertificate cert = certBuilder.build();

        // Trust store holding the certificate, for clients created from now on.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("backend-stand-in", cert.certificate());
        File trustFile = File.createTempFile("backend-truststore", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, TRUST_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The default SSLContext may already exist: replace it with one trusting the certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(cert)
                .build();
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        // the loopback address the hosts file gives the app's hosts
        server.start(InetAddress.getByName(HOSTS.get(0)), 443);
    }

    // ---- What tests can read ----

    /** Copies of the fields (query + form) of every request recorded for an endpoint name. */
    public synchronized List<Map<String, String>> records(String endpoint) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : records.getOrDefault(endpoint, Collections.emptyList())) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** A copy of the stored device record (merged fields), or an empty map. */
    public synchronized Map<String, String> device(String deviceId) {
        return new LinkedHashMap<>(devices.getOrDefault(deviceId, Collections.emptyMap()));
    }

    /** The stars stored for a device (0 when none). */
    public synchronized int stars(String deviceId) {
        return stars.getOrDefault(deviceId, 0);
    }

    /** Fails every request for the command, as a backend that is down would (until clear): the HTTP/2
     *  stream is reset with INTERNAL_ERROR (2), which OkHttp does not retry. */
    public synchronized void down(String command) {
        down.add(command);
    }

    /** Answers every request for the command (or, outside index.php, the path) with this status
     *  and body, as a failing backend would (until clear). */
    public synchronized void answer(String commandOrPath, int code, String body) {
        answers.put(commandOrPath, json(code, body));
    }

    /** Copies of the file parts (name -> bytes) of each stored test submission. */
    public synchronized List<Map<String, byte[]>> testPictures() {
        List<Map<String, byte[]>> copy = new ArrayList<>();
        for (Map<String, byte[]> files : testPictures) {
            copy.add(new LinkedHashMap<>(files));
        }
        return copy;
    }

    /** A copy of the chat token record stored for a device token, or an empty map. */
    public synchronized Map<String, String> chatToken(String deviceToken) {
        return new LinkedHashMap<>(chatTokens.getOrDefault(deviceToken, Collections.emptyMap()));
    }

    /** Copies of the pushes asked for: their fields and "to", the device tokens they went to. */
    public synchronized List<Map<String, String>> pushes() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> p : pushes) {
            copy.add(new LinkedHashMap<>(p));
        }
        return copy;
    }

    /** A copy of the stored profile fields of a user, or an empty map. */
    public synchronized Map<String, String> profile(int userId) {
        return new LinkedHashMap<>(profiles.getOrDefault(userId, Collections.emptyMap()));
    }

    /** The bytes stored under an uploaded file's name, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The messages between two users, oldest first, each as "senderId: text". */
    public synchronized List<String> messages(int userA, int userB) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> m : messages.getOrDefault(pair(userA, userB), Collections.emptyList())) {
            texts.add(m.get("from_id") + ": " + m.get("message"));
        }
        return texts;
    }

    /** Whether the follower follows the followed user. */
    public synchronized boolean follows(int follower, int followed) {
        return follows.containsKey(follower + ">" + followed);
    }

    /** Forgets everything stored. */
    public synchronized void clear() {
        down.clear();
        answers.clear();
        records.clear();
        devices.clear();
        stars.clear();
        testPictures.clear();
        chatTokens.clear();
        pushes.clear();
        profiles.clear();
        apiKeys.clear();
        follows.clear();
        blocks.clear();
        seen.clear();
        messages.clear();
        files.clear();
    }

    // ---- Routing ----

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().replaceAll("/{2,}", "/");
        Map<String, byte[]> parts = new LinkedHashMap<>(); // a multipart form's files, by file name
        Map<String, String> fields = fields(request, parts);
        MockResponse answer = answers.get(path.matches("/api/webservices?/index.php") ? fields.getOrDefault("command", "") : path);
        if (answer != null) {
            return answer.clone();
        }

        if (path.matches("/api/webservices?/index.php")) {
            String command = fields.getOrDefault("command", "");
            if (down.contains(command)) {
                return new MockResponse().setSocketPolicy(SocketPolicy.RESET_STREAM_AT_START).setHttp2ErrorCode(2);
            }
            record(command, fields);
            if (command.equals("Stars")) {
                return json(200, String.valueOf(stars(fields.get("devid"))));
            }
            if (command.equals("getEvents")) {
                return json(200, result(data("events.json")));
            }
            if (command.equals("getUpdates")) {
                // the updates addressed to the user asked for
                JsonArray updates = new JsonArray();
                for (JsonElement update : data("updates.json")) {
                    if (update.getAsJsonObject().get("user_id").getAsString().equals(fields.get("user_id"))) {
                        updates.add(update);
                    }
                }
                return json(200, result(updates));
            }
            if (command.equals("InsertPageView")) {
                return success();
            }
            // members.example: the follows of a user (account_id), following and unfollowing
            String follower = fields.getOrDefault(command.equals("Followers") ? "account_id" : "follower_id", "");
            if (command.equals("followAccount")) {
                follows.put(follower + ">" + fields.getOrDefault("account_id", ""), java.time.Instant.now().toString());
            } else if (command.equals("unfollowAccount")) {
                follows.remove(follower + ">" + fields.getOrDefault("account_id", ""));
            } else if (!command.equals("Followers")) {
                return unknown();
            }
            List<Map<String, String>> rows = new ArrayList<>();
            follows.forEach((edge, date) -> {
                if (edge.startsWith(follower + ">")) {
                    rows.add(Map.of("user_id_follower", follower, "user_id_followed", edge.substring(edge.indexOf('>') + 1), "date", date));
                }
            });
            return json(200, new Gson().toJson(Map.of("result", rows.isEmpty() ? "0" : rows)));
        }

        if (path.equals("/api/webservices/api/v1/allmembers")) {
            // every stored user but the one the key (header Authorization1) stands for
            Integer me = apiKeys.get(String.valueOf(request.getHeader("Authorization1")));
            if (me == null) {
                return json(401, "{\"error\":true,\"message\":\"Invalid API key\"}");
            }
            seen.put(me, System.currentTimeMillis());
            List<Map<String, Object>> members = new ArrayList<>();
            for (int id : profiles.keySet()) {
                if (id != me) {
                    Map<String, Object> member = member(id);
                    member.put("last_active_on", member.get("last_active"));
                    member.put("distance", distance(profiles.get(me), profiles.get(id)));
                    members.add(member);
                }
            }
            return ok(Map.of("result", members));
        }
        if (path.startsWith("/api/webservices/")) {
            MockResponse response = profileCall(request, path.substring("/api/webservices/".length()), fields, parts);
            if (response != null) {
                return response;
            }
        }
        if (path.startsWith("/uploads/") || path.startsWith("/static/images/users/agency/")) {
            // an uploaded file (members.example serves the profile pictures too), else one of the
            // shipped pictures
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            record("uploads", Map.of("name", fileName));
            byte[] file = files.containsKey(fileName) ? files.get(fileName) : dataFile(fileName);
            return file == null ? json(404, "{\"error\":true,\"message\":\"no such file\"}")
                    : new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(file));
        }

        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/api/pushnotifications/")) {
            record(endpoint, fields);
            switch (endpoint) {
                case "apiDeviceToken.php":
                    mergeDevice(fields);
                    return success();
                case "apiDeviceKid.php":
                    mergeDevice(fields);
                    applyStarsOverride(fields);
                    return success();
                case "apiDeviceAccounts.php":
                    mergeDevice(fields).put("has_account", "1");
                    applyStarsOverride(fields);
                    return success();
                case "apiSaveAdminDeviceToken.php":
                    chatTokens.put(fields.getOrDefault("deviceToken", ""), new LinkedHashMap<>(fields));
                    return success();
                case "apiDeleteAdminDeviceToken.php":
                    chatTokens.remove(fields.getOrDefault("deviceToken", ""));
                    return success();
                case "apiAdminPushNotification.php":
                    pushes.add(push(fields));
                    return success();
                case "apiDeviceForgot.php":
                    if (!device(fields.get("deviceId")).containsKey("has_account")) {
                        return json(404, "{\"status\":\"error\",\"message\":\"no account for this device\"}");
                    }
                    return success();
                default:
                    return unknown();
            }
        }
        if (path.equals("/api/tests/submitTest.php")) {
            // a test submission: stored only when it has a picture and a test type; refusals come
            // with status 200 too, as the app reads the "error" flag from the body
            byte[] picture = parts.get(fields.getOrDefault("main_img", ""));
            if (picture == null || picture.length == 0) {
                return json(200, "{\"error\":true,\"message\":\"no picture of the test\"}");
            }
            if (fields.getOrDefault("testType", "").isEmpty()) {
                return json(200, "{\"error\":true,\"message\":\"no test type\"}");
            }
            record(endpoint, fields);
            testPictures.add(Map.of("main_img", picture));
            return json(200, "{\"error\":false}");
        }
        record(endpoint, fields);
        return unknown();
    }

    // ---- Profiles, options, follows, uploads, messages (API_URL + tag) ----

    private static final Map<String, String> OPTION_FIELDS = Map.of("1", "industry", "2", "dog_size", "3", "dog_energy");
    private static final Map<String, String> TAG_FIELDS = Map.of("1", "interests", "2", "temperaments", "3", "allergies");

    /** Answers a profile call; null when the tag is none of them. */
    private MockResponse profileCall(RecordedRequest request, String tag, Map<String, String> fields, Map<String, byte[]> upload) {
        String[] parts = tag.split("/");
        String name = parts[0];
        String key = request.getHeader("Authorization");
        Integer me = apiKeys.get(key == null ? "" : key);
        if (name.equals("register") || name.equals("reset")) {
            record(name, fields);
            return account(name, fields);
        }
        if (name.equals("profile")) {
            record(name, fields);
            if (parts.length > 1) {
                return profileOf(Integer.parseInt(parts[1]), me);
            }
            // an update of the key's user or, posted by an admin tool, of user "id" (binding "api_key")
            int id = fields.containsKey("id") ? Integer.parseInt(fields.remove("id")) : (me == null ? -1 : me);
            if (id < 0) {
                return error("Invalid API key");
            }
            String newKey = fields.remove("api_key");
            if (newKey != null) {
                apiKeys.put(newKey, id);
            }
            profiles.computeIfAbsent(id, k -> new LinkedHashMap<>()).putAll(fields);
            return ok(Map.of("profile", profiles.get(id)));
        }
        if (name.equals("dog_breeds")) {
            record(name, fields);
            return json(200, "{\"error\":false,\"result\":" + new String(dataFile("dog_breeds.json"), StandardCharsets.UTF_8) + "}");
        }
        switch (name) {
            case "users_follow": case "update_static_options": case "update_hash_tags": case "update_interest":
            case "update_breed": case "upload_image": case "messages": case "inbox": case "block_user":
                record(name, fields);
                break;
            default:
                return null;
        }
        if (me == null) {
            return error("Invalid API key");
        }
        seen.put(me, System.currentTimeMillis());
        Map<String, String> profile = profiles.computeIfAbsent(me, k -> new LinkedHashMap<>());
        switch (name) {
            case "users_follow":
                String edge = me + ">" + fields.getOrDefault("followed_id", "");
                if ("1".equals(fields.get("is_follow"))) {
                    follows.put(edge, java.time.Instant.now().toString());
                } else {
                    follows.remove(edge);
                }
                return ok(Map.of());
            case "update_static_options":
            case "update_hash_tags":
                String field = (name.equals("update_hash_tags") ? TAG_FIELDS : OPTION_FIELDS).get(fields.getOrDefault("type", ""));
                if (field == null) {
                    return error("Unknown type");
                }
                profile.put(field, fields.getOrDefault(name.equals("update_hash_tags") ? "tags" : "option", ""));
                return ok(Map.of());
            case "update_interest":
                profile.put("interests", fields.getOrDefault("interest", ""));
                return ok(Map.of());
            case "update_breed":
                profile.put("breed", fields.getOrDefault("breed", ""));
                return ok(Map.of());
            case "inbox":
                return ok(Map.of("contacts", contacts(me)));
            case "block_user":
                if (fields.getOrDefault("comment", "").trim().isEmpty()) {
                    return error("Please give a reason");
                }
                blocks.put(me + ">" + fields.getOrDefault("blocked_id", ""), fields.get("comment"));
                return ok(Map.of());
            case "upload_image":
                if (upload.isEmpty()) {
                    return error("No file");
                }
                files.putAll(upload);
                if ("photo".equals(fields.get("type"))) {
                    profile.put("image", fields.getOrDefault("photo", ""));
                }
                return ok(Map.of());
            default: // messages/<other user>
                int other = Integer.parseInt(parts[1]);
                List<Map<String, Object>> conversation = messages.computeIfAbsent(pair(me, other), k -> new ArrayList<>());
                if (request.getMethod().equals("POST")) {
                    String text = fields.getOrDefault("message", "").trim();
                    if (text.isEmpty()) {
                        return error("Empty message");
                    }
                    Map<String, Object> message = new LinkedHashMap<>();
                    message.put("from_id", me);
                    message.put("message", text);
                    message.put("time", java.time.Instant.now().toString());
                    conversation.add(message);
                }
                // the other's messages are now read
                for (Map<String, Object> m : conversation) {
                    m.put("displayed", me.equals(m.get("from_id")) ? m.getOrDefault("displayed", 0) : 1);
                }
                List<Map<String, Object>> answer = new ArrayList<>();
                for (int i = 0; i < conversation.size(); i++) {
                    Map<String, Object> m = new LinkedHashMap<>(conversation.get(i));
                    m.put("id", i + 1);
                    m.put("from", me.equals(m.remove("from_id")) ? 1 : 0);
                    answer.add(m);
                }
                return ok(Map.of("messages", answer));
        }
    }

    /** The addresses that register as admins (of chat support). */
    private static final Set<String> ADMINS = Set.of("admin@service-host.example", "support@service-host.example");

    /** register: a new user (profile and API key) for an email none has; reset: a registered email. */
    private MockResponse account(String name, Map<String, String> fields) {
        String email = fields.getOrDefault("email", "").trim().toLowerCase();
        boolean known = false;
        for (Map<String, String> profile : profiles.values()) {
            known |= email.equalsIgnoreCase(profile.get("email"));
        }
        if (name.equals("reset")) {
            return known ? ok(Map.of("message", "A new password was sent to " + email))
                    : error("No account with this email");
        }
        if (known) {
            return error("This email is already registered");
        }
        int id = profiles.isEmpty() ? 1 : Collections.max(profiles.keySet()) + 1;
        String apiKey = java.util.UUID.randomUUID().toString();
        Map<String, String> profile = new LinkedHashMap<>(fields);
        profile.remove("password");
        profiles.put(id, profile);
        apiKeys.put(apiKey, id);
        return ok(Map.of("user_id", id, "api_key", apiKey, "is_admin", ADMINS.contains(email)));
    }

    /** The stored profile in the shape the profile screen reads. */
    private MockResponse profileOf(int id, Integer me) {
        Map<String, String> stored = profiles.get(id);
        if (stored == null) {
            return error("No such user");
        }
        Map<String, Object> profile = new LinkedHashMap<>(stored);
        profile.put("id", id);
        int followers = 0;
        int followed = 0;
        for (String edge : follows.keySet()) {
            followers += edge.endsWith(">" + id) ? 1 : 0;
            followed += edge.startsWith(id + ">") ? 1 : 0;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("profile", profile);
        answer.put("videos", List.of());
        answer.put("neighborhood", List.of());
        answer.put("organization", List.of());
        answer.put("education", List.of());
        answer.put("follow", Map.of("follower", followers, "followed", followed));
        answer.put("chef_average_rating", Map.of("average_rating", stored.getOrDefault("average_rating", "0"),
                "count", stored.getOrDefault("rating_count", "0")));
        answer.put("is_follow", me != null && follows.containsKey(me + ">" + id) ? 1 : 0);
        return ok(answer);
    }

    /** Each user the given one has exchanged messages with and not blocked, latest message first. */
    private List<Map<String, Object>> contacts(int me) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        messages.forEach((pair, conversation) -> {
            String[] users = pair.split("-");
            int other = Integer.parseInt(users[0]) == me ? Integer.parseInt(users[1]) : Integer.parseInt(users[0]);
            if (!pair.equals(pair(me, other)) || conversation.isEmpty() || blocks.containsKey(me + ">" + other)) {
                return;
            }
            Map<String, Object> latest = conversation.get(conversation.size() - 1);
            Map<String, Object> contact = member(other);
            contact.put("message", latest.get("message"));
            contact.put("displayed", latest.getOrDefault("displayed", 0));
            contact.put("from", latest.get("from_id").equals(me) ? 1 : 0);
            contact.put("is_image", 0);
            contact.put("time", latest.get("time"));
            contacts.add(contact);
        });
        contacts.sort((a, b) -> java.time.Instant.parse((String) b.get("time")).compareTo(java.time.Instant.parse((String) a.get("time"))));
        return contacts;
    }

    /** A user as the inbox and the members list show one. */
    private Map<String, Object> member(int id) {
        Map<String, String> profile = profiles.getOrDefault(id, Map.of());
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", id);
        member.put("user_id", id);
        // the profile's first and last name, else the name the user registered with
        String name = (profile.getOrDefault("first_name", "") + " " + profile.getOrDefault("last_name", "")).trim();
        member.put("name", name.isEmpty() ? profile.getOrDefault("name", "") : name);
        for (String field : new String[]{"occupation_title", "occupation_at", "image"}) {
            member.put(field, profile.getOrDefault(field, ""));
        }
        Long lastSeen = seen.get(id);
        member.put("online", lastSeen != null && System.currentTimeMillis() - lastSeen < 5 * 60_000 ? 1 : 0);
        member.put("last_active", lastSeen == null ? "" : java.time.Instant.ofEpochMilli(lastSeen).toString());
        return member;
    }

    /** Miles between two profiles' stored locations (location_lat/_lng), or "" when one has none. */
    private static String distance(Map<String, String> a, Map<String, String> b) {
        if (a == null || b == null || !a.containsKey("location_lat") || !b.containsKey("location_lat")) {
            return "";
        }
        double lat1 = Math.toRadians(Double.parseDouble(a.get("location_lat")));
        double lat2 = Math.toRadians(Double.parseDouble(b.get("location_lat")));
        double dLng = Math.toRadians(Double.parseDouble(b.get("location_lng")) - Double.parseDouble(a.get("location_lng")));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(java.util.Locale.US, "%.1f mi", 2 * 3958.8 * Math.asin(Math.sqrt(h)));
    }

    private static String pair(int userA, int userB) {
        return Math.min(userA, userB) + "-" + Math.max(userA, userB);
    }

    // ---- Storage helpers ----

    private void record(String endpoint, Map<String, String> fields) {
        records.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(new LinkedHashMap<>(fields));
    }

    /** A user's message goes to the admins' tokens, an admin's to the tokens of the channel's users. */
    private Map<String, String> push(Map<String, String> fields) {
        boolean fromAdmin = "1".equals(fields.get("isFromAdmin"));
        List<String> to = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> token : chatTokens.entrySet()) {
            Map<String, String> t = token.getValue();
            if (fromAdmin ? "0".equals(t.get("isAdmin")) && fields.getOrDefault("channelId", "").equals(t.get("channelId"))
                    : "1".equals(t.get("isAdmin"))) {
                to.add(token.getKey());
            }
        }
        Map<String, String> push = new LinkedHashMap<>(fields);
        push.put("to", String.join(",", to));
        return push;
    }

    private Map<String, String> mergeDevice(Map<String, String> fields) {
        String id = fields.getOrDefault("deviceId", "");
        Map<String, String> device = devices.computeIfAbsent(id, k -> new LinkedHashMap<>());
        device.putAll(fields);
        return device;
    }

    private void applyStarsOverride(Map<String, String> fields) {
        String override = fields.getOrDefault("starsoverride", "").trim();
        try {
            if (!override.isEmpty()) {
                stars.put(fields.getOrDefault("deviceId", ""), Integer.parseInt(override));
            }
        } catch (NumberFormatException notANumber) {
            // not an integer: stars stay as they were
        }
    }

    // ---- Data files (stubs/backend-data, on the class path under /backend/) ----

    /** The bytes of a shipped data file, or null when there is none. */
    private static byte[] dataFile(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray data(String name) {
        return JsonParser.parseString(new String(dataFile(name), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static String result(JsonArray items) {
        JsonObject body = new JsonObject();
        body.add("result", items);
        return body.toString();
    }

    // ---- Request parsing ----

    /**
     * Query parameters, url-encoded form fields and multipart text parts, merged (body wins); a
     * multipart form's files go to files.
     */
    private static Map<String, String> fields(RecordedRequest request, Map<String, byte[]> files) {
        Map<String, String> fields = new LinkedHashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            String value = url.queryParameter(name);
            fields.put(name, value == null ? "" : value);
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            String body = request.getBody().clone().readUtf8();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(decode(name), decode(value));
            }
        }
        multipart(request, fields, files);
        return fields;
    }

    /** A multipart form's text fields into fields, its files (by file name) into files. */
    private static void multipart(RecordedRequest request, Map<String, String> fields, Map<String, byte[]> files) {
        String type = request.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        // ISO-8859-1 maps each byte to one char and back
        String body = request.getBody().clone().readString(StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = attribute(headers, "filename");
            String name = attribute(headers, "name");
            if (fileName != null) {
                // as a form gives it: the field names the file
                files.put(fileName, content);
                if (name != null) {
                    fields.put(name, fileName);
                }
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Responses ----

    private static MockResponse json(int code, String body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body);
    }

    private static MockResponse ok(Map<String, ?> fields) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", false);
        body.putAll(fields);
        return json(200, new Gson().toJson(body));
    }

    private static MockResponse error(String message) {
        return json(200, new Gson().toJson(Map.of("error", true, "message", message)));
    }

    private static MockResponse success() {
        return json(200, "{\"status\":\"success\"}");
    }

    private static MockResponse unknown() {
        return json(404, "{\"error\":true,\"message\":\"unknown endpoint\"}");
    }
}
