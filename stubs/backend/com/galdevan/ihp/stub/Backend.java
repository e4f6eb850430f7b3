// Stand-in for the app's web backend (not available): a small working HTTPS server on port 443 of
// this machine that serves the app's hard-coded hosts (named in HOSTS, pointed at a loopback address
// by -Djdk.net.hosts.file). It stores what the app posts, in memory, and answers from what it stored.
package com.galdevan.ihp.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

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
        records.clear();
        devices.clear();
        stars.clear();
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
            record(command, fields);
            if (command.equals("Stars")) {
                return json(200, String.valueOf(stars(fields.get("devid"))));
            }
            return unknown();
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

    // ---- Request parsing ----

    /** Query parameters and url-encoded form fields, merged (form wins). */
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
        return fields;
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
