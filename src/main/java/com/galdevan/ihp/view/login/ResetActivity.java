/*
 * Shows the password-reset screen. It takes an email, posts it to the "reset" endpoint through
 * NetworkManager while a progress dialog that cannot be cancelled is shown, and then either closes
 * the screen or shows the server's message. On creation it also sends a page-view record, tagged
 * with the device id stored under the same preference key RegisterFragment uses. session must be
 * assigned before updatePageView runs, since updatePageView reads it.
 */
package com.galdevan.ihp.view.login;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ResetActivity extends AppCompatActivity {
    private EditText inputEmail;
    /**
     * Created in onCreate with cancelling disabled; showDialog and hideDialog check isShowing so
     * repeated calls do not show or dismiss it twice.
     */
    private ProgressDialog pDialog;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag hides the status bar for this screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_reset);

        session = SessionManager.getInstance(getApplicationContext());
        SessionManager.getInstance(ResetActivity.this).currentActivity = ResetActivity.this;

        // Must follow the session assignment above, because updatePageView dereferences session.
        updatePageView("Reset", "");

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        inputEmail = findViewById(R.id.editText);
        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String email = inputEmail.getText().toString().trim();
                // The email is trimmed first, so input made only of spaces counts as empty.
                if (!email.isEmpty()) {
                    resetPassword(email);
                }
                else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter your email!", Toast.LENGTH_LONG).show();
                }
            }
        });

        SessionManager.getInstance(ResetActivity.this).currentActivity = ResetActivity.this;
    }

    /**
     * The dialog is shown before the request and hidden in both result paths, so the screen stays
     * blocked until the server answers or the request fails.
     */
    public void resetPassword(final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        showDialog();
        NetworkManager networkManager = new NetworkManager(getApplicationContext(), Request.Method.POST, "reset", params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                hideDialog();
                try {
                    // getBoolean throws JSONException if "error" is missing or not a boolean. The
                    // catch below only prints it, and the dialog is already hidden, so the user
                    // sees no message.
                    boolean error = result.getBoolean("error");
                    if (!error) {
                        // On success the activity closes, returning to the previous screen.
                        finish();
                    } else {
                        String errorMsg = result.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(String error) {
                // A failure only hides the dialog; no toast is shown and the user stays on the
                // form.
                hideDialog();
            }
        });
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Takes a View so it can serve as a click handler, and delegates to normal back navigation.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Builds a new Retrofit client on each call and queues the request asynchronously; both
     * callbacks only log.
     */
    public void updatePageView(String page, String item_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/api/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX", "BaseActivity API_URL:https://portal.example/api/webservices/");
        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();

        String versionName = "1.0";
        int versionCode = 1;
        // Concatenation with no separator: "1.0" + 1 gives "1.01".
        String app_version = versionName + versionCode;

        String brand = Build.BRAND;
        String model = Build.MODEL;
        String device_model = brand + model;

        String device_id = fetchDeviceId();
        String deviceType = "Android";
        Log.e("BRX", "==========================================");
        Log.v("BRX", "email:" + email);
        Log.v("BRX", "page:" + page);
        Log.v("BRX", "item_id:" + item_id);
        Log.v("BRX", "app_version:" + app_version);
        Log.v("BRX", "device_model:" + device_model);
        Log.v("BRX", "device_id:" + device_id);
        Log.v("BRX", "deviceType:" + deviceType);
        Log.e("BRX", "==========================================");

        HttpOperations settings = retrofit.create(HttpOperations.class);
        settings.updatePageView(email, page, item_id, app_version, device_model, device_id,
                deviceType, user_push_id_token, "2").enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("BRX", "updatePageView response:" + response);
            }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v("BRX", "updatePageView t:%s:" + t);
            }
        });
    }

    /**
     * Returns the stored id, or on first use saves an upper-case random UUID and re-reads it. The
     * lock covers only this activity instance.
     */
    public synchronized String fetchDeviceId() {
        String deviceId = PrefUtils.getString("pref_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            PrefUtils.saveString("pref_device_id", UUID.randomUUID().toString().toUpperCase());
            deviceId = PrefUtils.getString("pref_device_id", "");
        }
        return deviceId;
    }
}
