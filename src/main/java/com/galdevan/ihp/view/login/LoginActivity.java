/*
 * Puts a RegisterFragment into the frame on first creation and exposes register, which posts the
 * form's fields to the "register" endpoint through NetworkManager and handles the answer in the
 * listener below.
 */
package com.galdevan.ihp.view.login;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.controll.SessionManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts RegisterFragment and sends the registration it hands over. An accepted one starts the
 * session (the answer's user id, API key and admin flag with the form's fields) and returns to the
 * screen that opened this one; a refused one toasts the server's message.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On re-creation the fragment manager restores the existing fragment, so it is only added
        // the first time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, RegisterFragment.newInstance())
                    .commit();
        }
    }

    public void register(final String name, final String phone, final String email, final String password,
                         final String accountType) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("email", email);
        params.put("password", password);
        params.put("account_type", accountType);
        NetworkManager networkManager = new NetworkManager(this, Request.Method.POST, "register", params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                // optBoolean defaults to true, so an answer with no "error" key is treated as
                // refused and goes down the same toast path as a network failure.
                if (result.optBoolean("error", true)) {
                    onFail(result.optString("message"));
                    return;
                }
                SessionManager session = SessionManager.getInstance(getApplicationContext());
                // optInt gives 0 and optString gives "" when the answer lacks these keys.
                session.setUserID(result.optInt("user_id"));
                session.setAPIKey(result.optString("api_key"));
                session.setName(name);
                session.setPhone(phone);
                session.setEmail(email);
                session.setPassword(password);
                session.setAccountType(accountType);
                session.setAdminStatus(result.optBoolean("is_admin"));
                session.setLoginStatus(true);
                // Closes this screen so the one that opened it is shown again.
                finish();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
