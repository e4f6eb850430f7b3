/*
 * Runs the parent's admin screen for the rewards feature. It shows the device's Android ID as text
 * and as a QR code, fills the form from the "RewardsPrefs" preferences and writes the form back on
 * Save. It then pushes the profile to three push-notification endpoints through Retrofit. Two
 * dialogs add task rows (Reward) and redeemable reward rows (RewardsRedeem) to the Room database
 * on background threads. The three send methods read most fields back from preferences rather than
 * the form, so a value reaches the server only after Save has written it, and "deviceId" stays
 * empty there until the first Save.
 */
package com.galdevan.ihp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.galdevan.ihp.Database.RewardsDatabase;
import com.galdevan.ihp.Entity.Reward;
import com.galdevan.ihp.Entity.RewardsRedeem;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.utils.PrefUtils;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RewardsParentAdmin extends AppCompatActivity {

    Button btnRegister, btnSave,btnBack, btnLearnMore, btnAddTask, btnView, btnRewardsParentView;
    EditText editPinCode, editChildName, editEmail, editPhone, editEnteredVerificationCode, editDeviceDescription, editStarsOverride;
    TextView txtDeviceID;
    EditText editUsedStars;
    private ImageView qrCodeImageView;
    /**
     * Holds the ANDROID_ID read in onCreate. It is shown on screen, encoded in the QR code and
     * saved under "deviceId" on Save. The send methods declare a local of the same name that is
     * read from preferences instead.
     */
    String deviceId;
    private RewardsDatabase dbRewards;
    String TAG = WebViewActivity.class.getSimpleName();
    /**
     * RewardsParentView opens the same "RewardsPrefs" file, so keys written here are visible
     * there.
     */
    String MyPREFERENCES = "RewardsPrefs";
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.rewards_view_parent_admin);
        // Initialize Room database
        dbRewards = RewardsDatabase.getInstance(this);

        qrCodeImageView = findViewById(R.id.qrCodeImageView);

        // Read before generateQRCode and txtDeviceID use it, since both need the ID.
        deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);

        // Generate QR code for device ID
        generateQRCode(deviceId);


        // Every button handler and send method reads this field, so it must be assigned before any
        // of them can run. The listeners are attached further down onCreate, which keeps that
        // order.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        editPinCode  = findViewById(R.id.editPinCode);
        editChildName  = findViewById(R.id.editChildName);
        editEmail  = findViewById(R.id.editEmail);
        editPhone  = findViewById(R.id.editPhone);
        editUsedStars  = findViewById(R.id.editUsedStars);
        txtDeviceID  = findViewById(R.id.txtDeviceID);
        editEnteredVerificationCode  = findViewById(R.id.editEnteredVerificationCode);
        editDeviceDescription  = findViewById(R.id.editDeviceDescription);
        editStarsOverride  = findViewById(R.id.editStarsOverride);

        txtDeviceID.setText(deviceId);


        btnBack = findViewById(R.id.btnBack);
        // Back stores false under "pinCodeSuccess" and re-sends the registration and kid data
        // before leaving, but not the accounts data. The token read below is null when "regId" was
        // never stored.
        btnBack.setOnClickListener(v -> {
            SharedPreferences.Editor editor = sharedpreferences.edit();

            editor.putBoolean("pinCodeSuccess", false);

            editor.apply();
            String deviceToken = PrefUtils.getString("regId", null);
            sendRegistrationToServer(deviceToken);
            // This method receives the Android ID as its token argument, not the push token.
            sendAPIDeviceKID(deviceId);

            onBackPressed();
        });

        btnRegister = findViewById(R.id.btnRegister);
        // All three requests are enqueued asynchronously, so RewardsActivity opens without waiting
        // for any response.
        btnRegister.setOnClickListener(v -> {
            String deviceToken = PrefUtils.getString("regId", null);
            sendRegistrationToServer(deviceToken);
            sendAPIDeviceKID(deviceId);
            sendAPIDeviceAccounts(deviceToken);

            Intent intent = new Intent(RewardsParentAdmin.this, RewardsActivity.class);
            startActivity(intent);

        });

        // "usedstars" defaults to "0" and the other keys default to empty text. The stars override
        // and verification code fields are not prefilled, so they open empty each time.
        String pin = sharedpreferences.getString("pinCode", "");
        String child_name = sharedpreferences.getString("child_name", "");
        String email_address = sharedpreferences.getString("email", "");
        String phone = sharedpreferences.getString("phone", "");
        String usedstars = sharedpreferences.getString("usedstars", "0");
        String device_desc = sharedpreferences.getString("device_description", "");

        editPinCode.setText(pin);
        editChildName.setText(child_name);
        editEmail.setText(email_address);
        editPhone.setText(phone);
        editDeviceDescription.setText(device_desc);
        editUsedStars.setText(usedstars);


        btnAddTask = findViewById(R.id.btnAddTask);
        btnAddTask.setOnClickListener(v -> {
            showAddStarDialog();
        });


        // The btnAddTask field is reused here. From this point it refers to the redeem button,
        // while the add-task button keeps the listener set above.
        btnAddTask = findViewById(R.id.btnAddRewardsRedeem);
        btnAddTask.setOnClickListener(v -> {
            showRewardsDialog();
        });


        btnRewardsParentView = findViewById(R.id.btnRewardsParentView);
        btnRewardsParentView.setOnClickListener(v -> {

        Intent intent = new Intent(RewardsParentAdmin.this, RewardsParentView.class);
        startActivity(intent);
    });

        btnSave = findViewById(R.id.btnSave);
        // Save checks the PIN, writes every field to preferences and then sends two rounds of
        // requests: one right away with the stored token, and one later with a freshly fetched
        // token.
        btnSave.setOnClickListener(v -> {

            // Get the text from each EditText
            String pinCode = editPinCode.getText().toString();
            String childName = editChildName.getText().toString();
            String email = editEmail.getText().toString();
            String phoneNo = editPhone.getText().toString();
            String used_stars = editUsedStars.getText().toString();
            String device_description = editDeviceDescription.getText().toString();
            String stars_override = editStarsOverride.getText().toString();


            // Only a PIN of 4 characters passes, the length the lock screen takes. Other input
            // returns here before anything is stored or sent.
            if (pinCode.length() != 4) {
                Toast.makeText(RewardsParentAdmin.this, "Pin code must be 4 digits long.", Toast.LENGTH_LONG).show();
                editPinCode.setError("Pin code must be 4 digits.");
                return;
            }

            // Only read for the log line at the end, because the form has no field for the star
            // count.
            int stars = sharedpreferences.getInt("stars_count", 0);
            String stars_count = String.valueOf(stars);


            // Get an instance of SharedPreferences.Editor
            SharedPreferences.Editor editor = sharedpreferences.edit();

            // Save each value in SharedPreferences
            editor.putString("pinCode", pinCode);
            editor.putString("child_name", childName);
            editor.putString("email", email);
            editor.putString("phone", phoneNo);
            editor.putString("deviceId", deviceId);
            editor.putString("childname", childName);
            editor.putString("pin", pinCode);
            editor.putString("usedstars", used_stars);
            editor.putString("device_description", device_description);
            editor.putString("stars_override", stars_override);

            // Commit the changes
            editor.apply();

            Log.v("BRXMOB","editor:" + editor);

            // This token is captured before the fetch below. The completion callback saves the
            // freshly fetched token and resends with it.
            String deviceToken = PrefUtils.getString("regId", null);
            Log.v("BRXMOB","Firebase reg id:" + deviceToken);
            Toast.makeText(RewardsParentAdmin.this, "Thanks", Toast.LENGTH_LONG).show();

            // Fetch the current FCM token, then resend the registration
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed fetch leaves only the first round of requests, which used
                            // the stored token.
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // This gets you the latest token from Firebase
                            String token = task.getResult();
                            // Log and save the token
                            Log.v("BRXMOB","token:" + token);
                            PrefUtils.saveLastFcmToken(token);

                            sendRegistrationToServer(token);
                            sendAPIDeviceKID(deviceId);
                            sendAPIDeviceAccounts(token);

                        }
                    });

            sendRegistrationToServer(deviceToken);
            sendAPIDeviceKID(deviceId);
            sendAPIDeviceAccounts(deviceToken);

            // The PIN is masked in these logs, while the other fields are logged as typed.
            Log.d("SharedPreferences", "pinCode: ****");
            Log.d("SharedPreferences", "child_name: " + childName);
            Log.d("SharedPreferences", "email: " + email);
            Log.d("SharedPreferences", "phone: " + phoneNo);
            Log.d("SharedPreferences", "deviceId: " + deviceId);
            Log.d("SharedPreferences", "childname: " + childName);
            Log.d("SharedPreferences", "pin: ****");
            Log.d("SharedPreferences", "stars_count: " + stars_count);
            Log.d("SharedPreferences", "usedstars: " + used_stars);

        });

    }



    /**
     * nextInt(900000) yields 0 to 899999, and adding 100000 shifts that to 100000 to 999999, so
     * the result always has six digits. For example, 0 gives 100000 and 899999 gives 999999.
     */
    public static int generateRandomSixDigitNumber() {
        SecureRandom random = new SecureRandom();
        // Generate a random integer between 100000 and 999999
        return random.nextInt(900000) + 100000;
    }

    /**
     * Encodes the text as a 512 by 512 QR matrix and shows it in qrCodeImageView. On a
     * WriterException the stack trace is printed and the image view keeps whatever it showed
     * before.
     */
    private void generateQRCode(String text) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        int size = 512;

        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = toBitmap(bitMatrix);
            qrCodeImageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each set module into a black pixel and each clear one into a white pixel. RGB_565 is
     * enough for two colours and uses half the memory of ARGB_8888. A 512 by 512 matrix means
     * 262,144 setPixel calls.
     */
    private Bitmap toBitmap(BitMatrix bitMatrix) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /**
     * Builds its own Retrofit client and sends four fields, each left as an empty string. The
     * response or failure is only logged.
     */
    private void updateDeviceinfo(String user_push_id_token) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://rewards-api.example/api/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX","API_URL:https://rewards-api.example/api/webservices/");

        String guardian_name = "";
        String guardian_device_id = "";
        String child_name = "";
        String child_device_id = "";

        // You can log these values to see them in your log output
        Log.e("BRX","==========================================");
        Log.v("BRX","guardian_name:" + guardian_name);
        Log.e("BRX","==========================================");

        HttpOperations settings = retrofit.create(HttpOperations.class);
        settings.updateRewardsData(guardian_name, guardian_device_id, child_name, child_device_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("BRX", "updateDeviceinfo response:" + response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle failure here
                Log.v("BRX", "updateDeviceinfo t:%s:" + t);
            }
        });
    }

    /**
     * Saves only when both fields are non-empty. Text that is not an int, such as "3000000000",
     * which is beyond int range, is refused with a toast.
     */
    private void showAddStarDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_rewards, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        EditText etTaskDescription = dialogView.findViewById(R.id.etTaskDescription);
        EditText etRewardPoints = dialogView.findViewById(R.id.etRewardPoints);


        dialogBuilder.setTitle("Add Task (# Stars + Description)");
        dialogBuilder.setPositiveButton("Save", (dialog, which) -> {
            String countString = etRewardPoints.getText().toString();
            String description = etTaskDescription.getText().toString();
            if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(countString)) {
                try {
                    // Parsing accepts a leading sign, so text such as "-5" is saved as a negative
                    // star count.
                    int count = Integer.parseInt(countString);
                    saveStarData(count, description);
                } catch (NumberFormatException e) {
                    Toast.makeText(RewardsParentAdmin.this, "Stars must be a whole number.", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Room rejects queries on the main thread by default, so the insert runs on a single-thread
     * executor. shutdown() still lets the queued insert finish and then ends the thread. Nothing
     * refreshes the screen afterwards.
     */
    private void saveStarData(int count, String description) {

        Reward reward = new Reward();
        reward.setTaskPoints(count);
        reward.setTaskDescription(description);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            dbRewards.rewardsDao().insert(reward);
        });
        executor.shutdown();
    }
    /**
     * Same pattern as saveStarData but for RewardsRedeem rows, which are the rows
     * RewardsParentView lists.
     */
    private void saveRedeemData(int count, String description) {

        RewardsRedeem rewardRedeem = new RewardsRedeem();
        rewardRedeem.setRewardPoints(count);
        rewardRedeem.setRewardDescription(description);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            dbRewards.rewardsRedeemDao().insert(rewardRedeem);
        });
        executor.shutdown();
    }

    /**
     * Reads "regId" from the "ah_firebase" preferences and again through PrefUtils, and logs both
     * values without returning or storing anything.
     */
    private void fetchFCMToken() {
        String sharedPref = "ah_firebase";
        String regId = "";

        SharedPreferences pref = getApplicationContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);
        Log.e("BRX", "Firebase reg id: " + regId);


        String deviceToken = PrefUtils.getString("regId", null);
        Log.v("BRXMOB","Firebase reg id:" + deviceToken);
    }

    /**
     * Mirrors showAddStarDialog, but the count comes from etRewardPointsRequired and is stored
     * through saveRedeemData. Empty fields close the dialog without saving, and text that is not
     * an int shows a toast.
     */
    private void showRewardsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_rewards_redeem, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        EditText etTaskDescription = dialogView.findViewById(R.id.etTaskDescription);
        EditText etRewardPoints = dialogView.findViewById(R.id.etRewardPointsRequired);


        dialogBuilder.setTitle("Add Reward (# Stars Required + Description)");
        dialogBuilder.setPositiveButton("Save", (dialog, which) -> {
            String countString = etRewardPoints.getText().toString();
            String description = etTaskDescription.getText().toString();
            if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(countString)) {
                try {
                    int count = Integer.parseInt(countString);
                    saveRedeemData(count, description);
                } catch (NumberFormatException e) {
                    Toast.makeText(RewardsParentAdmin.this, "Stars must be a whole number.", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * A new Retrofit client is built on every call. The request carries the token, the literal
     * "android", the stored deviceId, the constant 1, and the saved email and phone. A null token
     * is passed through unchanged.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.API_HOSTING_URL + "api/pushnotifications/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Access to log some info in Logcat
        Log.v("BRX", "sendRegistrationToServer retrofit:" + retrofit);
        Log.v("BRX", "URL retrofit:" + AppConfig.API_HOSTING_URL + "api/pushnotifications/");

        HttpOperations settings = retrofit.create(HttpOperations.class);

        String email_address = sharedpreferences.getString("email", "");
        String phone = sharedpreferences.getString("phone", "");
        String deviceId = sharedpreferences.getString("deviceId", "");

        settings.saveFCMToken2(refreshedToken, "android", deviceId, 1, email_address, phone).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Log the response
                Log.v("BRX", "sendRegistrationToServer response: " + response);

                // isSuccessful() is true only for 2xx codes. Any other status is logged and not
                // retried.
                if (response.isSuccessful()) {
                    // Handle successful response here
                    // You can access the response body via response.body()
                    Log.v("BRX", "Success: " + response.body());
                } else {
                    // Handle error response here
                    // You can access the error message via response.errorBody().string()
                    Log.v("BRX", "Server returned an error: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log the failure message
                Log.v("BRX", "sendRegistrationToServer failed: " + t);
            }
        });
    }
    /**
     * Mixes saved preference values with live form text. The device description and stars override
     * are taken straight from the fields, so unsaved edits are sent too.
     */
    private void sendAPIDeviceKID(String refreshedToken) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.API_HOSTING_URL + "api/pushnotifications/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations settings = retrofit.create(HttpOperations.class);

        String email_address = sharedpreferences.getString("email", "");
        String phone = sharedpreferences.getString("phone", "");
        String deviceId = sharedpreferences.getString("deviceId", "");
        String childname = sharedpreferences.getString("childname", "");
        String device_description = editDeviceDescription.getText().toString();
        String stars_override = editStarsOverride.getText().toString();



        settings.apiDeviceKid(refreshedToken, "android", deviceId, 1, email_address, phone, device_description, stars_override, childname).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Log the response
                Log.v("BRX", "sendAPIDeviceKID response: " + response);

                if (response.isSuccessful()) {
                    // Handle successful response here
                    // You can access the response body via response.body()
                    Log.v("BRX", "Success: " + response.body());
                } else {
                    // Handle error response here
                    // You can access the error message via response.errorBody().string()
                    Log.v("BRX", "Server returned an error: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log the failure message
                Log.v("BRX", "sendAPIDeviceKID failed: " + t);
            }
        });
    }


    /**
     * Sends fourteen values, several of them converted to text. A missing "stars_count" or
     * "verifycode" int becomes "0", and "usedstars" defaults to empty here, whereas onCreate shows
     * "0" for the same missing key.
     */
    private void sendAPIDeviceAccounts(String refreshedToken) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.API_HOSTING_URL + "api/pushnotifications/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations settings = retrofit.create(HttpOperations.class);

        String email_address = sharedpreferences.getString("email", "");
        String phone = sharedpreferences.getString("phone", "");
        String deviceId = sharedpreferences.getString("deviceId", "");
        String pin = sharedpreferences.getString("pin", "");
        String childname = sharedpreferences.getString("childname", "");
        int stars = sharedpreferences.getInt("stars_count", 0);
        String stars_count = String.valueOf(stars);
        String usedstars = sharedpreferences.getString("usedstars", "");
        int verifycode = sharedpreferences.getInt("verifycode", 0);
        String verifyCodeString = String.valueOf(verifycode);

        // The entered verification code is never stored in preferences, so only this call carries
        // it.
        String entered_verification_code = editEnteredVerificationCode.getText().toString();
        String device_description = editDeviceDescription.getText().toString();
        String stars_override = editStarsOverride.getText().toString();


        Log.v("BRX", "verifycode: " + verifycode);
        Log.v("BRX", "verifyCodeString: " + verifyCodeString);

        Log.v("BRX", "device_description: " + device_description);
        Log.v("BRX", "stars_override: " + stars_override);


        settings.apiDeviceAccounts(refreshedToken, "android", deviceId, 1, email_address, phone, pin, childname,stars_count, usedstars, verifyCodeString, entered_verification_code, device_description, stars_override).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Log the response
                Log.v("BRX", "sendAPIDeviceAccounts response: " + response);

                if (response.isSuccessful()) {
                    // Handle successful response here
                    Log.v("BRX", "Success: " + response.body());
                } else {
                    // Handle error response here
                    Log.v("BRX", "Server returned an error: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log the failure message
                Log.v("BRX", "sendAPIDeviceKID failed: " + t);
            }
        });
    }




}
