/*
 * Shows the signed-in user's name, email and round profile photo from the shared session, and
 * makes each row of the account screen open an in-app web page or the inbox. The web rows build
 * their page address at tap time from the session's email and password and open it in
 * WebViewActivity. They then report a "Preferences" page view through updatePageView, which posts
 * with Retrofit in the background and only logs the outcome. Sign-out runs logout to blank the
 * session fields, then restarts WelcomeActivity in a fresh task. fetchDeviceId supplies the stable
 * device id that each page-view report carries.
 */
package com.galdevan.ihp.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.WebViewActivity;
import com.galdevan.ihp.WelcomeActivity;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.ApiHelper;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyAccountActivity extends AppCompatActivity {
    TextView txtSignOut;
    TextView name, email;
    ImageView profile, btnBack;
    TextView txtVersionCode, txtDeleteAccount;
    private SessionManager session;
    /**
     * Row containers wired in onCreate: edit, notification, setting, event and schedule open web
     * pages, and inb opens InboxActivity.
     */
    RelativeLayout notification, edit, event, schedule, inb, setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // The listeners below read email and password from this session when tapped, not when
        // onCreate runs, so they always use the values stored at that moment.
        session = SessionManager.getInstance(this);
        txtSignOut = findViewById(R.id.txtSignOut);
        txtSignOut.setOnClickListener((v) -> {
            logout();
            Intent intent = new Intent(MyAccountActivity.this, WelcomeActivity.class);
            // logout has already blanked the session, so the welcome screen starts signed out;
            // NEW_TASK with CLEAR_TASK finishes every activity of the old task, so Back cannot
            // reopen the account screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        txtVersionCode = findViewById(R.id.txtVersionCode);
        // The label is a fixed string and is not read from the installed package.
        String versionCode = "1.0";
        txtVersionCode.setText(versionCode);
        txtDeleteAccount = findViewById(R.id.txtDeleteAccount);
        txtDeleteAccount.setOnClickListener((v) -> {
            Intent i = new Intent(MyAccountActivity.this, WebViewActivity.class);
            i.putExtra("web_url", "https://portal.example/clients/delete");
            startActivity(i);
            // Reported after the launch, with page "Preferences" and an empty item id; the request
            // itself is queued in the background.
            updatePageView("Preferences", "");

        });
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        profile = findViewById(R.id.profileIV);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name.setText(session.getName());
        email.setText(session.getEmail());

        // Loading as a Bitmap lets setResource below receive raw pixels it can wrap;
        // AppConfig.downloadUrl turns the stored photo value into the address to load.
        Glide.with(this).asBitmap().load(AppConfig.downloadUrl(session.getPhoto())).into(new BitmapImageViewTarget(profile) {
            @Override
            protected void setResource(Bitmap resource) {
                // Overriding setResource replaces the target's default of showing the bitmap
                // as-is; setCircular(true) clips the drawing to a circle whose diameter is the
                // shorter side of the drawable's bounds.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                profile.setImageDrawable(circularBitmapDrawable);
            }
        });

        notification = findViewById(R.id.notification);
        edit = findViewById(R.id.edit_rel);
        setting = findViewById(R.id.seti);
        event = findViewById(R.id.event);
        schedule = findViewById(R.id.schedule);
        inb = findViewById(R.id.inbx);
        inb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), InboxActivity.class));
                // Called right after startActivity so the custom enter and exit animations replace
                // the default transition for this launch.
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);

            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                // Both values go through Uri.encode so reserved characters stay inside their
                // parameter: an email of "a+b@x" is sent as "a%2Bb%40x". The four rows below build
                // the same kind of address and differ only in the path segment.
                String event_url = "https://portal.example/auth/loginedit?email=" + Uri.encode(session.getEmail()) + "&password=" + Uri.encode(session.getPassword());
                i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("web_url", event_url);
                startActivity(i);
                updatePageView("Preferences", "");
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);

            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                String event_url = "https://portal.example/auth/loginnotif?email=" + Uri.encode(session.getEmail()) + "&password=" + Uri.encode(session.getPassword());
                i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("web_url", event_url);
                startActivity(i);
                updatePageView("Preferences", "");
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);

            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;
                String event_url = "https://portal.example/auth/loginlocation?email=" + Uri.encode(session.getEmail()) + "&password=" + Uri.encode(session.getPassword());
                i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("web_url", event_url);
                startActivity(i);
                updatePageView("Preferences", "");
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        });
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                String event_url = "https://portal.example/auth/loginmyevents?email=" + Uri.encode(session.getEmail()) + "&password=" + Uri.encode(session.getPassword());
                i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("web_url", event_url);
                startActivity(i);
                updatePageView("Preferences", "");
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);

            }
        });
        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                String event_url = "https://portal.example/auth/loginschedule?email=" + Uri.encode(session.getEmail()) + "&password=" + Uri.encode(session.getPassword());
                i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("web_url", event_url);
                startActivity(i);
                updatePageView("Preferences", "");
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);

            }
        });

    }

    /**
     * The admin token is deleted only while the admin flag is still set, so this check must stay
     * before setAdminStatus(false). Name, photo and device token are not reset here, and the
     * activity is not finished by this method.
     */
    public void logout() {
        if (session.getAdminStatus()) ApiHelper.deleteAdminToken();
        session.setLoginStatus(false);
        session.setEmail("");
        session.setPassword("");
        session.setUserID(0);
        session.setAccountType("");
        session.setAPIKey("");
        session.setAdminStatus(false);
    }

    /**
     * Swaps the fragment shown in R.id.frame and pushes the swap on the back stack with no name,
     * so Back restores the previous fragment; commit() must happen before the activity saves its
     * state.
     */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * A new Retrofit instance is built on every call. The payload joins the given page and item id
     * with the session email and push token, a version string, the device model, the persistent
     * device id, a fixed "Android" type and a fixed "2". The reply is only logged.
     */
    public void updatePageView(String page, String item_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/api/webservices/") //Setting the Root URL
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Log.v("BRX", "BaseActivity API_URL:https://portal.example/api/webservices/");

        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();
        String versionName = "1.0";
        String versionCode = "1";

        // Joined with no separator, so "1.0" and "1" give "1.01".
        String app_version = versionName + versionCode;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Also joined without a space: brand "abc" and model "X1" give "abcX1".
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
        Log.v("BRX", "user_push_id_token:" + user_push_id_token);
        Log.e("BRX", "==========================================");

        HttpOperations settings = retrofit.create(HttpOperations.class);
        Call<ResponseBody> call = settings.updatePageView(email, page, item_id, app_version, device_model, device_id, deviceType, user_push_id_token, "2");
        // enqueue returns at once; onResponse also fires for non-2xx HTTP statuses, so a logged
        // response does not mean that the server accepted the view.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("BRX", "updatePageView response:" + response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v("BRX", "updatePageView t:%s:" + t);
            }
        });

    }

    /**
     * Returns the id kept under "pref_device_id". The first time, it creates an upper-case random
     * UUID of 36 hex digits and hyphens and stores it. synchronized locks this activity instance,
     * so two calls on it cannot both find the key empty and store different ids.
     */
    public synchronized String fetchDeviceId() {
        // Look up the device id stored in the preferences
        String androidDeviceId = PrefUtils.getString("pref_device_id", "");

        if (TextUtils.isEmpty(androidDeviceId)) {
            // Generate a new UUID when none is stored yet
            androidDeviceId = UUID.randomUUID().toString().toUpperCase();

            // Save this id into the preferences and read it back
            PrefUtils.saveString("pref_device_id", androidDeviceId);
            androidDeviceId = PrefUtils.getString("pref_device_id", "");
        }
        return androidDeviceId;
    }

}
