/*
 * Sends device-registration and push-trigger requests to the app's backend as form-encoded Volley
 * POSTs. Each public method builds a StringRequest whose anonymous subclass supplies the form
 * fields through getParams, then queues it on the shared request queue. Responses and errors are
 * only logged, so callers get no result back. The token-based calls read the stored registration
 * value through getDeviceToken before building the request, and saveUserToken also records the
 * channel id in preferences first. The two push methods differ only in the isFromAdmin flag they
 * send.
 */
package com.galdevan.ihp.helper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.AppController;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.Hashtable;
import java.util.Map;

import timber.log.Timber;

public class ApiHelper {

    /**
     * Sent as deviceOS in every token save and delete request.
     */
    private static final String DEVICE_OS = "Android";

    private static String getDeviceToken() {
        // Reads the regId entry of the private ah_firebase preferences. A missing entry becomes an
        // empty string instead of null, because the Hashtable filled in getParams throws
        // NullPointerException on a null value, and that would fail the request when Volley builds
        // its body.
        String deviceToken = AppController.getInstance().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
        if (deviceToken == null) {
            deviceToken = "";
        }
        return deviceToken;
    }

    public static void saveAdminToken() {
        // The token is read once, when the method runs, and captured by the anonymous request, so
        // a token stored after this point is not picked up by this request.
        final String deviceToken = getDeviceToken();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.API_SAVE_ADMIN_DEVICE_TOKEN,
                response -> Timber.i("Save admin token successfully."),
                volleyError -> Timber.i("Save admin token failed")) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and form-encodes these
                // pairs. Here isAdmin is 1; saveUserToken sends it as 0 and also adds channelId.
                Hashtable<String, String> params = new Hashtable<>();
                params.put("deviceToken", deviceToken);
                params.put("deviceOS", DEVICE_OS);
                params.put("isAdmin", "1");
                return params;
            }
        };
        // Each call takes the app's shared request queue and clears its cache before adding the
        // request. The same three steps repeat in every method of this class.
        RequestQueue requestQueue = NetworkManager.queue(AppController.getInstance());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    public static void saveUserToken(final String channelId) {
        // The channel id is stored locally before the network call, so it is kept even if the
        // request later fails.
        PrefUtils.saveUserChannelId(channelId);

        final String deviceToken = getDeviceToken();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.API_SAVE_ADMIN_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Save admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Save admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // channelId must be non-null, because Hashtable.put throws NullPointerException on
                // a null value. Since getParams runs only when the request is sent, that failure
                // would surface then and not when saveUserToken is called.
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("deviceToken", deviceToken);
                params.put("deviceOS", DEVICE_OS);
                params.put("isAdmin", "0");
                params.put("channelId", channelId);
                return params;
            }
        };
        RequestQueue requestQueue = NetworkManager.queue(AppController.getInstance());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    public static void pushToAdmin(final String channelId, final String userName) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.API_ADMIN_PUSH_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Save admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Save admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // channelId and userName must both be non-null for the same Hashtable reason. The
                // isFromAdmin value of 0 here, against 1 in pushToUser, is the only difference
                // between the two push requests.
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("channelId", channelId);
                params.put("userName", userName);
                params.put("isFromAdmin", "0");
                return params;
            }
        };
        RequestQueue requestQueue = NetworkManager.queue(AppController.getInstance());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    public static void pushToUser(final String channelId, final String userName) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.API_ADMIN_PUSH_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Save admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Save admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("channelId", channelId);
                params.put("userName", userName);
                params.put("isFromAdmin", "1");
                return params;
            }
        };
        RequestQueue requestQueue = NetworkManager.queue(AppController.getInstance());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    public static void deleteAdminToken() {
        // Sends the same deviceToken and deviceOS pair as the save calls, but without isAdmin or
        // channelId.
        final String deviceToken = getDeviceToken();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.API_DELETE_ADMIN_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Delete admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Delete admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("deviceToken", deviceToken);
                params.put("deviceOS", DEVICE_OS);
                return params;
            }
        };
        RequestQueue requestQueue = NetworkManager.queue(AppController.getInstance());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
