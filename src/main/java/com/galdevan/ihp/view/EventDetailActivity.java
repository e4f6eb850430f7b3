/*
 * Despite its name, this is a Fragment. It shows one Details event with an image, a title and HTML
 * content whose links can be tapped, plus a call button. withDetails must run before the view is
 * created; otherwise only the back button is wired. When data is present it reports a page view
 * using the same request and device-id logic as DetailsFragment, with the same "pref_device_id"
 * key, so both screens report the same id. The call button asks for the CALL_PHONE permission
 * before placing a call to a fixed number.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.interfaces.Details;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventDetailActivity extends Fragment implements View.OnClickListener {
    ImageView btnBack;
    /**
     * Null until withDetails is called; while null, no content is bound and no page view is
     * reported.
     */
    Details data = null;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_event_detail, null);

        btnBack = view.findViewById(R.id.btnBack);
        // The back button is optional in this layout, so it is wired only when the view exists.
        if (btnBack != null) {
            btnBack.setOnClickListener((View v) -> getActivity().getSupportFragmentManager().popBackStack());
        }

        session = SessionManager.getInstance(getActivity());
        session.currentActivity = getActivity();

        if (data != null) {
            ImageView imgView = view.findViewById(R.id.imgView);
            TextView tvTitle = view.findViewById(R.id.txtTitle);
            TextView tvContent = view.findViewById(R.id.txtContent);

            // Unlike DetailsFragment, there is no video branch: the image is always shown.
            imgView.setVisibility(View.VISIBLE);
            Glide.with(this).load(data.getImage()).into(imgView);
            tvTitle.setText(data.getTitle());
            tvContent.setText( Html.fromHtml(data.getContent()));
            // LinkMovementMethod makes links inside the HTML content tappable, and they are
            // coloured blue.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setLinkTextColor(Color.BLUE);

            view.findViewById(R.id.btnCall).setOnClickListener(this);

            updatePageView("Notification", data.getID());

        }

        return view;
    }

    public void checkPermission() {
        String[] permissions = new String[]{android.Manifest.permission.CALL_PHONE};
        // The callback's onGranted runs if the permission is already held or once the user grants
        // it; no rationale or custom options are supplied.
        Permissions.check(getActivity()/*context*/, permissions, null/*rationale*/, null/*options*/, new PermissionHandler() {
            @Override
            public void onGranted() {
                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // the CALL_PHONE permission is checked first.
                Intent callIntent = new Intent(Intent.ACTION_CALL);callIntent.setData(Uri.parse("tel:+1-555-010-0000"));
                startActivity(callIntent);
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // A denial falls back to the library's default handling, and no call is made.
                super.onDenied(context, deniedPermissions);
            }
        });

    }

    /**
     * Returns this so creating and filling the fragment can be chained.
     */
    public EventDetailActivity withDetails(Details data) {
        this.data = data;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCall:
                checkPermission();
                break;
        }
    }

    /**
     * Same behaviour as DetailsFragment.updatePageView: a new client per call, an app_version of
     * "1.01", and a result that is only logged.
     */
    public void updatePageView(String page, String item_id){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://backend.example/api/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX", "BaseActivity API_URL:https://backend.example/api/webservices/");


        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();
        int versionNumber = 1;
        String versionName = "1.0";
        String app_version = versionName + versionNumber;
        String BRAND = Build.BRAND;
        String MODEL = Build.MODEL;
        String device_model = BRAND + MODEL;
        String device_id = getDeviceId();
        String deviceType = "Android";

        Log.e("BRX", "==========================================");
        Log.v("BRX", "email:"+email);
        Log.v("BRX", "page:"+page);
        Log.v("BRX", "item_id:"+item_id);
        Log.v("BRX", "app_version:"+app_version);
        Log.v("BRX", "device_model:"+device_model);
        Log.v("BRX", "device_id:"+device_id);
        Log.v("BRX", "deviceType:"+deviceType);
        Log.e("BRX", "==========================================");


        HttpOperations settings = retrofit.create(HttpOperations.class);
        settings.updatePageView(
                email,
                page,
                item_id,
                app_version,
                device_model,
                device_id,
                deviceType,
                user_push_id_token,
                "2"
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("BRX", "updatePageView response:"+response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v("BRX", "updatePageView t:%s:"+t);
            }
        });

    }

    /**
     * Shares the "pref_device_id" key with DetailsFragment.getDeviceId, so whichever runs first
     * creates the id that both return.
     */
    public synchronized String getDeviceId() {
        String device_id = PrefUtils.getString("pref_device_id", "");
        if (TextUtils.isEmpty(device_id)){
            String uniqueId = UUID.randomUUID().toString().toUpperCase();

            PrefUtils.saveString("pref_device_id", uniqueId);

            device_id = PrefUtils.getString("pref_device_id", "");
        }
        return device_id;
    }
}
