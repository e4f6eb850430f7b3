/*
 * Shows one Details item passed in through withDetails, which must be called before the view is
 * created. It hides the host activity's toolbar, binds the title, author, HTML content and either
 * a still image or a streaming video with an image overlay, and wires the back and read-more
 * buttons. When an item is present, onCreateView also reports the view through updatePageView.
 * That method sends the session's email and push token, the device model and a persistent id from
 * getDeviceId to the backend, and only logs the outcome.
 */
package com.galdevan.ihp.view;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.WelcomeActivity;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.interfaces.Details;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DetailsFragment extends Fragment implements View.OnClickListener {
    ImageView btnBack;
    /**
     * Kept as a field because the completion listener below refers to it after onCreateView has
     * returned.
     */
    VideoView simpleVideoView;
    MediaController mediaController;
    /**
     * Stays null until withDetails runs; while null, onCreateView only hides the toolbar and wires
     * the back button, with no content binding and no page-view report.
     */
    Details data = null;
    private SessionManager session;
    private Toolbar mToolbar;
    private TextView mToolBarTitleView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.event_details, null);

        // These views are looked up in the host activity, not in the fragment's layout, so the
        // activity must contain both ids or the calls below throw.
        mToolbar = getActivity().findViewById(R.id.toolbar);
        mToolBarTitleView = getActivity().findViewById(R.id.toolbar_title);
        mToolbar.setVisibility(View.GONE);
        mToolBarTitleView.setVisibility(View.GONE);

        btnBack = view.findViewById(R.id.btnBack);
        // Back removes this fragment by popping the activity's fragment back stack.
        btnBack.setOnClickListener((View v) -> getActivity().getSupportFragmentManager().popBackStack());

        session = SessionManager.getInstance(getActivity());
        session.currentActivity = getActivity();

        if (data != null) {
            ImageView imgView = view.findViewById(R.id.imgView);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvAuthor = view.findViewById(R.id.tvAuthor);
            TextView tvContent = view.findViewById(R.id.tvContent);
            simpleVideoView = view.findViewById(R.id.videoView);

            // The image starts hidden and the branch below decides whether it appears.
            imgView.setVisibility(View.INVISIBLE);

            // A null video URL means an image-only item: the video view is hidden and the image
            // shown straight away.
            if (data.getVideo() == null) {
                simpleVideoView.setVisibility(View.INVISIBLE);
                imgView.setVisibility(View.VISIBLE);
                Glide.with(this).load(data.getImage()).into(imgView);
            } else {
                simpleVideoView.setVisibility(View.VISIBLE);
                imgView.setVisibility(View.INVISIBLE);

                // The image is loaded while hidden so it is ready to overlay the video once the
                // player is prepared.
                Glide.with(this).load(data.getImage()).into(imgView);

                mediaController = new MediaController(getContext());

                simpleVideoView.setKeepScreenOn(true);
                simpleVideoView.setVideoPath(data.getVideo());
                // VideoView keeps this start request and begins playback once the media is
                // prepared, so calling it before the listeners are set is allowed.
                simpleVideoView.start();

                simpleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        imgView.setVisibility(View.VISIBLE);
                    }
                });

                simpleVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // When playback ends the player is released and the overlay image is
                        // hidden again.
                        simpleVideoView.stopPlayback();
                        imgView.setVisibility(View.INVISIBLE);
                    }
                });

                // Replaces the listener above: hide the image once the video is fully buffered
                simpleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The buffering listener is attached to the MediaPlayer handed to
                        // onPrepared, because VideoView exposes no buffering callback of its own.
                        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                                // Only an exact 100 hides the image; partial progress such as 99
                                // leaves its visibility unchanged.
                                if (percent == 100) {
                                    imgView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                });
            }

            tvTitle.setText(data.getTitle());
            // A null author is mapped to an empty string so that split is not called on null.
            String authorText = data.getAuthor() != null ? data.getAuthor() : "";
            // split takes a regular expression. Only the trimmed text before the first " at" is
            // shown: "Name at Place" gives "Name", "Name" stays "Name", no author shows nothing.
            String[] parts = authorText.split(" at");
            // Needed because an author of exactly " at" splits into an empty array once trailing
            // empty strings are dropped; in that case the author view keeps its layout text.
            if (parts.length > 0) {
                String extractedPart = parts[0].trim();
                Log.v("BRX", "extractedPart:" + extractedPart);
                tvAuthor.setText(extractedPart);
            }
            tvContent.setText(Html.fromHtml(data.getContent()));

            view.findViewById(R.id.btnReadMore).setOnClickListener(this);

            // The page name is fixed and the item is identified by its ID.
            updatePageView("Notification", data.getID());
        }


        return view;
    }

    /**
     * Returns this so a caller can create, fill and open the fragment in one expression.
     */
    public DetailsFragment withDetails(Details data) {
        this.data = data;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the read-more button is routed here; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.btnReadMore:
                ((WelcomeActivity) getActivity()).openFragment(new WebLinkFragment().withURL(data.getLink()));
                break;
        }
    }


    public void updatePageView(String page, String item_id) {

        // A new Retrofit client is built on every call; nothing is cached between reports.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://backend.example/api/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX", "BaseActivity API_URL:https://backend.example/api/webservices/");


        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();
        int versionNumber = 1;
        String versionName = "1.0";
        // Plain string concatenation, so "1.0" and 1 give "1.01".
        String app_version = versionName + versionNumber;
        String BRAND = Build.BRAND;
        String MODEL = Build.MODEL;
        // Joined with no separator, so the brand and model run together in one string.
        String device_model = BRAND + MODEL;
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
        // Arguments are positional and must follow the parameter order of
        // HttpOperations.updatePageView; the final "2" is passed unchanged.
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
                Log.v("BRX", "updatePageView response:" + response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v("BRX", "updatePageView t:%s:" + t);
            }
        });

    }

    /**
     * Returns the id stored under "pref_device_id", creating an upper-case random UUID the first
     * time. Because the method is synchronized, two concurrent calls on the same instance cannot
     * both generate an id; other instances use a separate lock.
     */
    public synchronized String getDeviceId() {
        String device_id = PrefUtils.getString("pref_device_id", "");
        if (TextUtils.isEmpty(device_id)) {
            String uniqueId = UUID.randomUUID().toString().toUpperCase();

            PrefUtils.saveString("pref_device_id", uniqueId);

            // Re-reads the preference so the returned value is whatever PrefUtils actually holds
            // under the key.
            device_id = PrefUtils.getString("pref_device_id", "");
        }
        return device_id;
    }

}
