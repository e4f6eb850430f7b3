/*
 * Shows the sign-up form and, when sign-up is tapped, checks that both agreement boxes are ticked
 * and the fields are valid before handing the values to the hosting LoginActivity's register
 * method. Each time the view is created it also sends a page-view record to the web service in the
 * background. That record is tagged with a device id that is generated once and kept in
 * preferences. onCreateView must set the session field before updatePageView runs, because
 * updatePageView reads the device token and email from it.
 */
package com.galdevan.ihp.view.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.WebViewActivity;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterFragment extends Fragment {
    /**
     * Assigned in onCreateView and read by updatePageView, so updatePageView only works after the
     * view has been created.
     */
    private SessionManager session;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, so getArguments returns a non-null bundle for fragments
     * made here.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        session = SessionManager.getInstance(getContext());
        // Records the host activity on the shared SessionManager instance so the singleton refers
        // to the screen now shown.
        SessionManager.getInstance(getActivity()).currentActivity = getActivity();

        EditText txtName = view.findViewById(R.id.txtName);
        EditText txtPhone = view.findViewById(R.id.txtPhone);
        EditText txtEmail = view.findViewById(R.id.txtEmail);
        EditText txtPassword = view.findViewById(R.id.txtPassword);
        EditText txtConfirm = view.findViewById(R.id.txtConfirm);
        Spinner userType = view.findViewById(R.id.spnUserType);
        CheckBox ckAgreeTerms = view.findViewById(R.id.ckAgreeTerms);
        CheckBox ckAgreePrivacy = view.findViewById(R.id.ckAgreePrivacy);
        // Both listeners have empty bodies; the checkbox states matter only when sign-up is
        // tapped, where isChecked is read directly.
        ckAgreeTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckAgreePrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Opens the terms page in WebViewActivity, passing its address in the "url" extra, then
        // applies the custom enter and exit animation.
        view.findViewById(R.id.tv__terms).setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", "https://portal.example/api/content/terms.html");
            startActivity(intent);
            getActivity().overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        });

        view.findViewById(R.id.tv_privacy).setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", "https://portal.example/api/content/privacy.html");
            // Only the privacy link adds this flag; the terms link sends just the url.
            intent.putExtra("privacy", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        });

        Button btnSignUp = view.findViewById(R.id.btnSignUp);
        // Checks run in a fixed order: terms, privacy, then the form fields. The first check that
        // fails shows one toast and stops, so at most one message appears per tap.
        btnSignUp.setOnClickListener(v -> {
            if (!ckAgreeTerms.isChecked())
            {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Do you agree to our terms?", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ckAgreePrivacy.isChecked())
            {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Do you agree to our privacy?", Toast.LENGTH_SHORT).show();
                return;
            }
            String name = txtName.getText().toString().trim();
            String phone = txtPhone.getText().toString().trim();
            String email = txtEmail.getText().toString().trim();
            String password = txtPassword.getText().toString().trim();
            String confirm = txtConfirm.getText().toString().trim();
            String acountType = userType.getSelectedItem().toString();

            // Check for empty data in the form
            if (name.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Please enter your name.", Toast.LENGTH_SHORT).show();
            }
            else if (email.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Please enter your email.", Toast.LENGTH_SHORT).show();
            }
            else if (password.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Please enter password.", Toast.LENGTH_SHORT).show();
            }
            else if(!password.equals(confirm)){
                Toast.makeText(getActivity().getApplicationContext(),
                        "Password isn't matched.", Toast.LENGTH_SHORT).show();
            }
            else if(acountType.equalsIgnoreCase(getString(R.string.type_promt))){
                Toast.makeText(getActivity().getApplicationContext(),
                        "Account type isn't selected.", Toast.LENGTH_SHORT).show();
            }
            else {
                // The cast throws ClassCastException if the fragment is hosted by any activity
                // other than LoginActivity.
                LoginActivity activity = (LoginActivity) getActivity();
                activity.register(name, phone, email, password, acountType);
            }
        });

        // Runs on every view creation, so a record is sent again when the fragment's view is
        // rebuilt.
        updatePageView("Register", "");

        return view;
    }

    public void updatePageView(String page, String item_id) {
        // A new Retrofit instance is built on each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/api/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX", "BaseActivity API_URL:https://portal.example/api/webservices/");
        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();

        String versionName = "1.0";
        int versionCode = 1;
        // The two values are joined without a separator: "1.0" + 1 gives "1.01".
        String app_version = versionName + versionCode;

        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Brand and model are also joined with no space between them.
        String device_model = brand + model;

        String device_id = getDeviceId();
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
        // The call is queued asynchronously, and both callbacks only log, so neither success nor
        // failure affects the form.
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
     * Returns the stored id, or on first use stores an upper-case random UUID and returns it. The
     * lock is this fragment instance only. The preference key is the same one ResetActivity uses,
     * so both screens report the same id.
     */
    public synchronized String getDeviceId() {
        String deviceId = PrefUtils.getString("pref_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            PrefUtils.saveString("pref_device_id", UUID.randomUUID().toString().toUpperCase());
            // Re-reads the value from preferences so the result is whatever was actually stored.
            deviceId = PrefUtils.getString("pref_device_id", "");
        }
        return deviceId;
    }
}
