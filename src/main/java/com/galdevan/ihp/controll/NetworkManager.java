/*
 * Wraps one Volley StringRequest per NetworkManager, queued on a single shared RequestQueue with
 * caching off, a 20 second timeout and no retries. The first constructor serves form or query
 * calls, and the second builds a multipart body by hand. Both attach the same Authorization header
 * and route the reply through onResponse or onError to the listener. Parsing happens before
 * delivery, so a reply that is not a JSON object arrives as onFail with the parser's message.
 */
package com.galdevan.ihp.controll;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the app's API, sent at once through Volley to AppConfig.API_URL + tag. GET
 * parameters go in the query, other methods' as form fields, files as a multipart form; the
 * session's API key goes in the Authorization header. The answer (a JSON object) or the failure
 * reaches the listener on the main thread, so callers set it right after constructing.
 */
public class NetworkManager {

    public interface NetworkListener {
        void onResult(JSONObject result);

        void onFail(String error);
    }

    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final Context mContext;
    /**
     * Stays unset until setNetworkListener is called; a reply that arrives while it is null is
     * dropped without notice.
     */
    private NetworkListener mListener;

    public NetworkManager(Context context, final int method, String tag, final Map<String, String> params) {
        mContext = context.getApplicationContext();
        String url = AppConfig.API_URL + tag;
        // For GET the params become the query string: tag "profile" with {id=5} gives API_URL +
        // "profile?id=5", with values URL-encoded by Uri.Builder. Other methods leave the URL as
        // it is and send the params through getParams.
        if (method == Request.Method.GET && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }
        send(new StringRequest(method, url, this::onResponse, this::onError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        });
    }

    /** Uploads the files (each under its name in names) with the params, as a multipart form. */
    public NetworkManager(Context context, String tag, final Map<String, String> params,
                          final ArrayList<File> files, final ArrayList<String> names) {
        mContext = context.getApplicationContext();
        // The current time makes the boundary differ between uploads. It is fixed once per request
        // because the content type and the body must name the same boundary.
        final String boundary = "----ihp" + System.currentTimeMillis();
        send(new StringRequest(Request.Method.POST, AppConfig.API_URL + tag, this::onResponse, this::onError) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                try {
                    return multipart(boundary, params, files, names);
                } catch (IOException e) {
                    // getBody cannot throw a checked exception, so a file that cannot be read is
                    // rethrown as an unchecked one.
                    throw new IllegalStateException("cannot read the file to upload", e);
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        });
    }

    public void setNetworkListener(NetworkListener listener) {
        mListener = listener;
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        // The raw API key from SessionManager is the whole header value, with no scheme prefix.
        headers.put("Authorization", SessionManager.getInstance(mContext).getAPIKey());
        return headers;
    }

    private void send(StringRequest request) {
        request.setShouldCache(false);
        // a timed-out post is not sent again (it may have been stored)
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue(mContext).add(request);
    }

    /** The application's one request queue, which every Volley call of the app shares. */
    public static synchronized RequestQueue queue(Context context) {
        Context application = context.getApplicationContext();
        // one queue per application (tests start a new one each time)
        if (requestQueue == null || queueContext != application) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(application);
            queueContext = application;
        }
        return requestQueue;
    }

    private void onResponse(String response) {
        JSONObject result;
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
            onFail(e.getMessage());
            return;
        }
        if (mListener != null) {
            mListener.onResult(result);
        }
    }

    private void onError(VolleyError error) {
        // A VolleyError may carry no message; toString then names at least its class, so the
        // listener does not get null.
        onFail(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    private void onFail(String error) {
        if (mListener != null) {
            mListener.onFail(error);
        }
    }

    private static byte[] multipart(String boundary, Map<String, String> params, ArrayList<File> files,
                                    ArrayList<String> names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
        }
        // Every file goes in a part named "image", with names.get(i) as its filename, so names
        // needs an entry for each file in the same order.
        for (int i = 0; i < files.size(); i++) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + names.get(i) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (FileInputStream in = new FileInputStream(files.get(i))) {
                byte[] buffer = new byte[8192];
                // Copies the file in 8 KB chunks until read returns -1 at the end of the file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            write(out, "\r\n");
        }
        // The closing delimiter is the boundary with two trailing dashes, for example
        // ------ihp1700000000000--, which ends the form after the last part.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Headers and field values are encoded as UTF-8, while the file bytes above are copied
        // unchanged.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
