/*
 * Shows a child's star balance from a remote service alongside reward rows kept in a local
 * database, and sends device details to the same backend. onCreate registers a broadcast receiver,
 * prepares the "RewardsPrefs" preferences, starts the token and star requests, loads the database
 * rows and wires the buttons. Those preferences are the shared state: fetchStars writes
 * stars_count and onCreate writes verifycode, and sendAPIDeviceForgot later reads both. Network
 * calls use Retrofit's enqueue, and database reads run on short-lived worker threads that hand
 * results back to the main thread for the adapter.
 */
package com.galdevan.ihp;

import android.animation.ValueAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.galdevan.ihp.Database.RewardsDatabase;
import com.galdevan.ihp.Entity.Reward;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.utils.PrefUtils;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RewardsActivity extends AppCompatActivity {

    TextView txtStars, lblTotalStarsRedeem, txtChildName;
    Button btnViewRewards;
    ImageView ivReset, ivLock, ivReload, ivDeleteDB;
    private RewardsDatabase dbRewards;
    private RewardsTaskAdapter rewardsTaskAdapter;
    private RecyclerView rvRewards;
    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file that holds every key this activity reads and writes, such as
     * deviceId, pinCode, stars_count and verifycode.
     */
    public static final String MyPREFERENCES = "RewardsPrefs";
    /**
     * Raw body of the last successful star response; it may hold text that is not a number, so it
     * is parsed again where used.
     */
    String starCount;
    /**
     * Preference key that reads as true when absent, so the first onCreate on a fresh install sees
     * it as a first launch.
     */
    private static final String FIRST_LAUNCH = "first_launch";

    /**
     * Any broadcast matching the filter set up in onCreate triggers a new star request; fetchStars
     * only enqueues the call, so this returns at once.
     */
    private final BroadcastReceiver fcmMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                // refetch points
                fetchStars();
            });
        }
    };


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is only live while this
        // activity exists.
        super.onDestroy();

        // unregister the Broadcast Receiver here
        unregisterReceiver(fcmMessageReceiver);
    }

      /**
       * Notification channels exist only from Android 8.0 (API 26), so older devices skip this.
       * Creating a channel with an id that already exists and unchanged values does nothing, so
       * calling this on every onCreate is harmless.
       */
      private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default_channel";
            String channelName = "Default Channel"; // Change as per your requirement
            String channelDescription = "Notification channel for default notifications"; // Change as per your requirement
            int importance = NotificationManager.IMPORTANCE_HIGH; // Adjust based on your requirement

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_view);

        // When creating your BroadcastReceiver, you also need to provide the proper flag for Android 33(Tiramisu)
        IntentFilter filter = new IntentFilter("com.galdevan.kidsrewards.FCM_MESSAGE");
        // The overload that takes an exported flag exists only from API 33, so older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(fcmMessageReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(fcmMessageReceiver, filter);
        }

        createNotificationChannel();
        dbRewards = RewardsDatabase.getInstance(this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // One editor is reused for both apply() batches below; the second apply also writes the
        // pinCodeSuccess reset.
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // generate random 6 digit verification code on first launch
        boolean isFirstLaunch = sharedpreferences.getBoolean(FIRST_LAUNCH, true);
        // The code is generated once and saved with the flag cleared, so later launches keep the
        // same value, for example 482913, which sendAPIDeviceForgot reads back.
        if (isFirstLaunch) {
            int verifycode = generateRandomSixDigitNumber();
            editor.putInt("verifycode", verifycode);
            editor.putBoolean(FIRST_LAUNCH, false);
            editor.apply();
            Log.e("BRX", "Generated verify_code");
        } else {
            Log.e("BRX", "Existing verify_code");
        }

        // Reset pin code access on every launch
        editor.putBoolean("pinCodeSuccess", false);
        editor.apply();

        txtStars = findViewById(R.id.txtStars);
        lblTotalStarsRedeem = findViewById(R.id.lblTotalStarsRedeem);

        // read saved shared prefs
        String child_name = sharedpreferences.getString("child_name", "");
        // Stored as a string with "0" as the default, so an unset value shows as "0 stars redeem".
        String used_stars = sharedpreferences.getString("usedstars", "0");

        // Set spent stars 
        lblTotalStarsRedeem.setText(String.format("%s stars redeem", used_stars));

        txtChildName = findViewById(R.id.txtChildName);
        // Normalises casing, for example "aNNA" becomes "Anna".
        String sentenceCaseText = TextUtils.toSentenceCase(child_name);
        txtChildName.setText(sentenceCaseText);

        // loadStarsFromDatabase runs before the adapter exists, but its result is posted to the
        // main thread, which is still inside onCreate, so the adapter assigned below is in place
        // before the post runs.
        fetchFCMToken();
        fetchStars();
        loadStarsFromDatabase();

        rvRewards = findViewById(R.id.recyclerView);
        rvRewards.setLayoutManager(new LinearLayoutManager(this));
        rewardsTaskAdapter = new RewardsTaskAdapter();
        rvRewards.setAdapter(rewardsTaskAdapter);

        btnViewRewards = findViewById(R.id.btnViewRewards);
        btnViewRewards.
                setOnClickListener(v -> {
                    Intent intent = new Intent(RewardsActivity.this, RewardsView.class);
                    startActivity(intent);
                });

        ivReset = findViewById(R.id.ivReset);
        ivReset.
                setOnClickListener(v -> {
                    Toast.makeText(RewardsActivity.this,"forgotten email sent.", Toast.LENGTH_LONG).show();
                    // The token comes from PrefUtils and can be null if no token was saved.
                    String deviceToken = PrefUtils.getString("regId", null);
                    sendAPIDeviceForgot(deviceToken);
                });


        ivLock = findViewById(R.id.ivLock);

        ivLock.
                setOnClickListener(v -> {
                    // No stored pin opens the admin screen directly; a pin already passed since
                    // the last onCreate also opens it; otherwise the pin screen is shown first.
                    String pinCode = sharedpreferences.getString("pinCode", "");
                    boolean ispinCodeSuccess = sharedpreferences.getBoolean("pinCodeSuccess", false);

                    if (pinCode.isEmpty()) {
                        Log.d("BRX", "Pin code is not set or is empty.");
                        Intent intent = new Intent(RewardsActivity.this, RewardsParentAdmin.class);
                        startActivity(intent);
                    } else if (ispinCodeSuccess) {
                        Intent intent = new Intent(RewardsActivity.this, RewardsParentAdmin.class);
                        startActivity(intent);
                    } else {
                        Log.d("BRX", "Pin code is set.");
                        // prompt for pin code
                        LockManager<LockActivity> lockManager = LockManager.getInstance();
                        // Turns on the library's app lock with LockActivity as its screen before
                        // launching that screen.
                        lockManager.enableAppLock(this, LockActivity.class);
                        startActivity(new Intent(RewardsActivity.this, LockActivity.class));
                    }
                });

        ivReload = findViewById(R.id.ivReload);

        ivReload.
                setOnClickListener(v -> {
                    // Refreshes only the server star count; the local reward list is reloaded in
                    // onResume.
                    fetchStars();
                });

    }

    /**
     * Counts the star label up from initialValue to finalValue over three seconds, writing each
     * frame's value; with 0 and 40 the label runs 0, 1, … 40.
     */
    private void animateTextView(int initialValue, int finalValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(3000); // Change the duration as desired, in milliseconds

        // Set the update logic for the animation
        valueAnimator.addUpdateListener(animation -> {
            int currentValue = (int) animation.getAnimatedValue();
            txtStars.setText(String.valueOf(currentValue));
        });

        // Start the animation
        valueAnimator.start();
    }

    /**
     * overridePendingTransition must follow finish() directly so the custom animation replaces the
     * default exit.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.animator.activity_left_to_right, R.animator.activity_right_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the list loads twice; later
        // it picks up rows added while another screen was open.
        loadStarsFromDatabase();
    }

    /**
     * Asks the backend for this device's star count, using an empty device id when none is saved.
     * A new Retrofit instance is built on each call, and the response body is read as a plain
     * String.
     */
    private void fetchStars() {
        String deviceId = sharedpreferences.
                getString("deviceId", "");

        Log.d("BRX", "fetchStars deviceId: " + deviceId);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example/api/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations api = retrofit.create(HttpOperations.class);

        Call<String> call = api.getStars("Stars",
                deviceId);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    starCount = response.body();

                    Log.d("BRX", "Response: " + starCount);
                    try {
                        // A null or non-numeric body, for example "abc", makes parseInt throw
                        // before anything changes, so the animation does not start and the saved
                        // count keeps its old value.
                        animateTextView(0, Integer.parseInt(starCount));

                        // Save starCount to SharedPreferences
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Saved as an int so sendAPIDeviceForgot can send the last known balance.
                        editor.putInt("stars_count", Integer.parseInt(starCount));
                        editor.apply();
                    } catch (NumberFormatException e) {
                        Log.e("BRX", "Stars not a number: " + starCount);
                    }
                } else {
                    Log.e("BRX", "Response not successful: " + response.message());
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("MainActivity", "API call failed: " + t.getMessage());
            }
        });
    }

    /**
     * Points are parsed on the caller's thread, so non-numeric task_points throws there. The
     * insert and the reload run in order on the same worker thread, so the reloaded list already
     * contains the new row.
     */
    private void saveRewardsData(String task_points, String task_description) {
        Reward reward = new Reward();
        reward.setTaskPoints(Integer.parseInt(task_points));
        reward.setTaskDescription(task_description);

        // shutdown() stops the executor taking new tasks but lets the submitted one finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            dbRewards.rewardsDao().insert(reward);
            loadStarsFromDatabase();
        });
        executor.shutdown();
    }

    private void loadStarsFromDatabase() {
        // A fresh single-thread executor per call keeps the database query off the main thread;
        // shutdown only prevents further submissions.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<Reward> starList = dbRewards.rewardsDao().getAllStars();
            // The adapter may only be touched on the main thread, hence the post.
            runOnUiThread(() -> rewardsTaskAdapter.setStarList(starList));
        });
        executor.shutdown();
    }

    /**
     * The token read from the "ah_firebase" file is only logged; the value sent to both endpoints
     * comes from PrefUtils.
     */
    private void fetchFCMToken() {

        SharedPreferences sharedPrefs = getApplicationContext()
                .getSharedPreferences(
                        "ah_firebase", Context.
                                MODE_PRIVATE);
        String regId = sharedPrefs.
                getString("regId",
                        null);
        Log.e("BRX", "Firebase reg id: " + regId);

        String deviceToken = PrefUtils.getString("regId", null);
        Log.v("BRXMOB", "Firebase reg id: %s:" + deviceToken);
        sendRegistrationToServer(deviceToken);

        // Send token to api
        sendAPIDeviceKID(deviceToken);
    }

    /**
     * Sends the token with the platform string "android", the flag 1 and the saved email, phone
     * and device id; unset preferences go out as empty strings. Results are only logged, and
     * failures are ignored.
     */
    private void sendRegistrationToServer(String refreshedToken) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.API_HOSTING_URL + "api/pushnotifications/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations settings =
                retrofit.create(HttpOperations.class);

        String email_address = sharedpreferences.
                getString("email", "");

        String phone = sharedpreferences.
                getString("phone", "");

        String deviceId = sharedpreferences.
                getString("deviceId", "");

        settings.
                saveFCMToken2(refreshedToken,
                        "android",
                        deviceId,
                        1, email_address, phone)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.v("BRX", "saveFCMToken2 response:" + response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Same endpoint base and fixed values as sendRegistrationToServer, plus the device
     * description, star override and child name. Each missing preference is sent as an empty
     * string.
     */
    private void sendAPIDeviceKID(String refreshedToken) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.API_HOSTING_URL + "api/pushnotifications/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations settings =
                retrofit.create(HttpOperations.class);

        // read saved shared prefs
        String email_address = sharedpreferences.
                getString("email", "");

        String phone = sharedpreferences.
                getString("phone", "");

        String deviceId = sharedpreferences.
                getString("deviceId", "");


        String device_description = sharedpreferences.
                getString("device_description", "");

        String stars_override = sharedpreferences.
                getString("stars_override", "");

        String childname = sharedpreferences.
                getString("childname", "");

        settings.
                apiDeviceKid(refreshedToken,
                        "android",
                        deviceId,
                        1, email_address,
                        phone, device_description, stars_override, childname)
                .
                        enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onResponse(Call<ResponseBody> call,
                                                   Response<ResponseBody> response) {
                                Log.v("BRX", "saveFCMToken2 response:" + response);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
    }

    /**
     * Gathers the saved contact details, pin, child name, star counts and verification code and
     * posts them with the token. Integers are sent as strings, so a missing stars_count goes out
     * as "0".
     */
    private void sendAPIDeviceForgot(String refreshedToken) {
        String apiEndPoint = AppConfig.API_HOSTING_URL + "api/pushnotifications/";
        Log.v("BRX", "apiEndPoint: " + apiEndPoint);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiEndPoint)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations settings = retrofit.
                create(HttpOperations.class);

        // read saved shared prefs
        String email_address = sharedpreferences.
                getString("email", "");

        String phone = sharedpreferences.
                getString("phone", "");

        String deviceId = sharedpreferences.
                getString("deviceId", "");

        String pin = sharedpreferences.
                getString("pin", "");

        String childname = sharedpreferences.
                getString("childname", "");

        int stars = sharedpreferences.
                getInt("stars_count", 0);

        String usedstars = sharedpreferences.
                getString("usedstars", "");

        // Reads the code generated on first launch; 0 only if that preference is absent.
        int verifycode = sharedpreferences.
                getInt("verifycode", 0);

        settings.
                apiDeviceForgot(refreshedToken,
                        "android",
                        deviceId,
                        1,
                        email_address,
                        phone,
                        pin,
                        childname,
                        String.valueOf(stars),
                        usedstars,
                        String.valueOf(verifycode))
                .
                        enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                Log.v("BRX",
                                        "sendAPIDeviceForgot response: " + response);
                                // The outcome is only logged; the toast shown by the caller
                                // appears before this response arrives.
                                if (response.isSuccessful()) {
                                    Log.v("BRX", "forgotten email sent: ");
                                } else {
                                    Log.v("BRX", "Server returned an error: " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.v("BRX", "sendAPIDeviceKID failed: " + t);
                            }

                        });

    }

    /**
     * Holds text helpers used to format the child's name for display.
     */
    public static class TextUtils {

        public static String toSentenceCase(String input) {
            if (input == null || input.isEmpty()) {
                return input;
            }
            // The lookbehind splits after each period and keeps it, so "tom. sAM" becomes "tom."
            // and " sAM", which come out as "Tom. Sam".
            String[] sentences = input.split("(?<=\\.)");
            StringBuilder sentenceCase = new StringBuilder();
            for (String sentence : sentences) {
                sentence = sentence.trim();
                // Pieces left empty after trimming, such as the text after a trailing period, are
                // skipped, so charAt(0) always has a character.
                if (sentence.length() > 0) {
                    sentenceCase.append(Character.
                            toUpperCase(sentence.charAt(0)));
                    sentenceCase.append(sentence.substring(1).
                            toLowerCase());
                    sentenceCase.append(" ");
                }
            }
            // Removes the space appended after the last piece.
            return sentenceCase.toString().trim();
        }
    }

    /**
     * nextInt(900000) yields 0 to 899999; adding 100000 gives 100000 to 999999, so the result
     * always has six digits.
     */
    public static int generateRandomSixDigitNumber() {
        SecureRandom random = new SecureRandom();
        int min = 100000;
        int max = 999999;
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Binds each Reward to one row showing its points and description. The list stays null until
     * setStarList is first called, and getItemCount reports zero until then.
     */
    public static class RewardsTaskAdapter extends RecyclerView.Adapter<RewardsTaskAdapter.StarViewHolder> {
        private List<Reward> starList;

        public void setStarList(List<Reward> starList) {
            this.starList = starList;
            // Rebinds every visible row, since the whole list is replaced at once.
            notifyDataSetChanged();
        }

        @Override
        public StarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_rewards_row, parent, false);
            return new StarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StarViewHolder holder, int position) {
            // position is always below getItemCount, so the list is non-null here.
            Reward star = starList.get(position);

            // Converted to a string because setText with an int would be treated as a resource id.
            holder.txtPoints.setText(String.valueOf(star.getTaskPoints()));
            holder.txtTaskDescription.setText(star.getTaskDescription());
        }

        @Override
        public int getItemCount() {
            return starList == null ? 0 : starList.size();
        }

        /**
         * Looks up the row's two text views once so binding does not repeat findViewById.
         */
        class StarViewHolder extends RecyclerView.ViewHolder {
            TextView txtPoints,
                    txtTaskDescription;

            public StarViewHolder(View itemView) {
                super(itemView);
                txtPoints = itemView.findViewById(R.id.txtPoints);
                txtTaskDescription = itemView.findViewById(R.id.txtTask);
            }
        }
    }
}
