// Stand-in for the app's web backend (not available): a small working HTTPS server on port 443 of
// this machine that serves the app's hard-coded hosts (named in HOSTS, pointed at a loopback address
// by -Djdk.net.hosts.file). It stores what the app posts, in memory, and answers from what it stored
// and from the data files in stubs/backend-data (events, updates, their images).
package com.galdevan.ihp.stub;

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
import okio.ByteString;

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
    // The file parts (name -> bytes) of each accepted test submission, in the order of its records.
    private final List<Map<String, byte[]>> testPictures = new ArrayList<>();
    // chat support: device tokens by token, and the pushes asked for (with the tokens they go to)
    private final Map<String, Map<String, String>> chatTokens = new LinkedHashMap<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();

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

    /** Forgets everything stored. */
    public synchronized void clear() {
        down.clear();
        records.clear();
        devices.clear();
        stars.clear();
        testPictures.clear();
        chatTokens.clear();
        pushes.clear();
    }

    // ---- Routing ----

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().replaceAll("/{2,}", "/");
        Map<String, String> fields = fields(request);

        if (path.equals("/api/webservices/index.php")) {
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
            return unknown();
        }

        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/uploads/") && endpoint.endsWith(".png")) {
            byte[] file = file(endpoint);
            if (file != null) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(file));
            }
        }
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
            Map<String, byte[]> files = new LinkedHashMap<>();
            multipart(request, new HashMap<>(), files);
            byte[] picture = files.get("main_img");
            if (picture == null || picture.length == 0) {
                return json(200, "{\"error\":true,\"message\":\"no picture of the test\"}");
            }
            if (fields.getOrDefault("testType", "").isEmpty()) {
                return json(200, "{\"error\":true,\"message\":\"no test type\"}");
            }
            record(endpoint, fields);
            testPictures.add(files);
            return json(200, "{\"error\":false}");
        }
        record(endpoint, fields);
        return unknown();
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
    private static byte[] file(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray data(String name) {
        return JsonParser.parseString(new String(file(name), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static String result(JsonArray items) {
        JsonObject body = new JsonObject();
        body.add("result", items);
        return body.toString();
    }

    // ---- Request parsing ----

    /** Query parameters, url-encoded form fields and multipart text parts, merged (body wins). */
    private static Map<String, String> fields(RecordedRequest request) {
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
        multipart(request, fields, new HashMap<>());
        return fields;
    }

    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    /** Splits a multipart/form-data body: text parts go to fields, parts with a filename to files. */
    private static void multipart(RecordedRequest request, Map<String, String> fields, Map<String, byte[]> files) {
        String type = request.getHeader("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        ByteString body = request.getBody().clone().readByteString();
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + boundary);
        ByteString headersEnd = ByteString.encodeUtf8("\r\n\r\n");
        // the first delimiter has no CRLF before it
        int start = body.indexOf(ByteString.encodeUtf8("--" + boundary)) + delimiter.size() - 2;
        int next;
        while (start >= delimiter.size() - 2 && (next = body.indexOf(delimiter, start)) >= 0) {
            ByteString part = body.substring(start + 2, next); // after the delimiter's CRLF
            int end = part.indexOf(headersEnd);
            start = next + delimiter.size();
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end).utf8();
            ByteString content = part.substring(end + headersEnd.size());
            Matcher name = PART_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.toByteArray());
            } else {
                fields.put(name.group(1), content.utf8());
            }
        }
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

    private static MockResponse success() {
        return json(200, "{\"status\":\"success\"}");
    }

    private static MockResponse unknown() {
        return json(404, "{\"error\":true,\"message\":\"unknown endpoint\"}");
    }
}
