/*
 * Collects a test result, a photo of it and two consent checks, then uploads them with the user's
 * details as one multipart request, and opens ResultActivity when the server reports success. The
 * photo comes from a system picker and then a crop screen. Both report to onActivityResult, which
 * keeps the latest Uri in fileUri for the submit handler to read. On submit, the form values are
 * copied into the shared UserTest object, and every text part is built from that object, so fields
 * set on earlier screens are sent too. A single VideoView plays one of two clips, the progress HUD
 * serves both the upload and video loading, and onBackPressed closes an open video before leaving
 * the screen.
 */
package com.galdevan.ihp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.theartofdev.edmodo.cropper.CropImage;
import com.galdevan.ihp.R;
import com.galdevan.ihp.utils.MyAlertDialog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishResultsActivity extends AppCompatActivity {

    /**
     * Request code for the image picker. The crop screen reports back under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE instead, so
     * onActivityResult tells the two results apart by these codes.
     */
    private static final int SELECT_PICTURE = 99;

    private RadioGroup typeRG;
    private TextView etComment;
    private CheckBox cbConsent, cbCondition;
    private Button btnSubmit, btnImage;
    private ImageView reportIV, thumbnailIV, thumbnailIV2;
    /**
     * Spinner shown during an upload and while a clip buffers. Each of those paths dismisses it
     * when it ends, and init builds it as cancellable.
     */
    protected KProgressHUD progressHUD;


    /**
     * Image to upload: the crop output, or the picked image if cropping was cancelled. It is null
     * until a pick succeeds, and it is reset to null when handling a result throws.
     */
    private Uri fileUri;
    private VideoView videoView;
    private FrameLayout videoFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_results);
        // init must run first, because initEvents attaches listeners to the views and the HUD that
        // init looks up and creates.
        init();
        initEvents();
    }

    private void initEvents() {

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        // Only recolours the submit button: one colour when both boxes are checked, another
        // otherwise. The button stays clickable, and its click handler checks both boxes again.
        CompoundButton.OnCheckedChangeListener checkBoxesListener = (buttonView, isChecked) -> {
            boolean enable = cbConsent.isChecked() && cbCondition.isChecked();
            btnSubmit.setBackgroundColor(enable ? 0xFF1293FF : 0xFF8B8B8B);
        };

        cbConsent.setOnCheckedChangeListener(checkBoxesListener);
        cbCondition.setOnCheckedChangeListener(checkBoxesListener);

        // Shared by the button and the preview image, so tapping either one starts a pick. The
        // result arrives in onActivityResult under SELECT_PICTURE.
        View.OnClickListener pickImage = view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        };
        btnImage.setOnClickListener(pickImage);
        reportIV.setOnClickListener(pickImage);


        btnSubmit.setOnClickListener(view -> {
            boolean enable = cbConsent.isChecked() && cbCondition.isChecked();

            // The checks run in this order: consent, then picture, then result choice. Only the
            // first missing item is reported, and nothing is sent.
            if (!enable) {
                new MyAlertDialog(this).setMessage("Please fill all required fields and you must check both Consent checkboxes also.").show();
                return;
            }

            if (fileUri == null) {
                new MyAlertDialog(this).setMessage("Please upload a picture of your test results").show();
                return;
            }

            if (typeRG.getCheckedRadioButtonId() == View.NO_ID) {
                new MyAlertDialog(this).setMessage("Please select test result").show();
                return;
            }

            // The HUD goes up before the file is read, so every later exit dismisses it: a read
            // failure, a response, or a network failure.
            progressHUD.show();

            // Any checked button other than rbPositive counts as negative. The checked id is
            // already known not to be NO_ID here.
            UserTest.shared().testResult = typeRG.getCheckedRadioButtonId() == R.id.rbPositive;
            UserTest.shared().imagePath = "";
            UserTest.shared().comments = etComment.getText().toString().trim();
            UserTest.shared().consent = "1";
            UserTest.shared().signature = "";
            // Must run before the timestamp part below is built, because that part reads
            // UserTest.shared().date.
            UserTest.shared().setTimeStampInUTC();


            Network network = RetrofitClient.getRetrofitInstance().create(Network.class);

            // The picture is read through the content resolver: a picked one (crop cancelled) is
            // a content Uri, not a file path.
            byte[] file;
            try (InputStream in = getContentResolver().openInputStream(fileUri)) {
                // The whole image is held in memory as one byte array, which becomes the file
                // part.
                file = Okio.buffer(Okio.source(in)).readByteArray();
            } catch (IOException e) {
                progressHUD.dismiss();
                Toast.makeText(PublishResultsActivity.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                return;
            }

            // Each text field becomes its own part with the same form-data media type. Values come
            // straight from UserTest, including fields this screen never sets.
            RequestBody timeStamp = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(UserTest.shared().date));
            RequestBody testType = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().testType);
            RequestBody firstName = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().firstName);
            RequestBody lastName = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().lastName);
            RequestBody email = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().email);
            RequestBody phoneNumber = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().phoneNumber);
            RequestBody dateOfBirth = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().dateOfBirth);
            RequestBody consent = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().consent);
            RequestBody eventName = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().eventName);
            RequestBody address1 = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().address1);
            RequestBody address2 = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().address2);
            RequestBody city = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().city);
            RequestBody state = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().state);
            RequestBody zip = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().zip);
            // The boolean is sent as a word; for example, checking rbPositive sends positive.
            RequestBody testResult = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().testResult ? "positive" : "negative");
            RequestBody comments = RequestBody.create(MediaType.parse("multipart/form-data"), UserTest.shared().comments);

            // A text part whose value is the fixed string imgFile, the same string used below as
            // the image part's file name.
            RequestBody imgFile = RequestBody.create(MediaType.parse("multipart/form-data"), "imgFile");


            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);

            // The image goes under form field main_img with file name imgFile and media type
            // image/jpg, whatever format the picked image actually has.
            MultipartBody.Part body = MultipartBody.Part.createFormData("main_img", "imgFile", requestFile);

            // The arguments are positional, so this order is bound to the parameter order of
            // Network.submitTest.
            Call<ResponseBody> userTestCall = network.submitTest(timeStamp, testType, firstName, lastName, email, phoneNumber, dateOfBirth, consent, eventName, address1, address2, city, state, zip, testResult, comments, imgFile, body);


            userTestCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit on Android runs this callback on the main thread, so the HUD and
                    // toasts are touched directly.
                    progressHUD.dismiss();
                    try {

                        // Success is a substring match on the raw body for "error":false. Any
                        // other body, or none (an error status), shows a toast. If the body can't
                        // be read, the error is only logged and the user sees nothing.
                        String responseText = response.body() != null ? response.body().string() : "";
                        if (responseText.contains("\"error\":false")) {
                            Intent resultIntent = new Intent(PublishResultsActivity.this, ResultActivity.class);
                            // ResultActivity reads this boolean to choose the positive or negative
                            // panel. This screen stays on the back stack beneath it.
                            resultIntent.putExtra("result", UserTest.shared().testResult);
                            startActivity(resultIntent);
                        } else {
                            Toast.makeText(PublishResultsActivity.this, "Something went wrong please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The form and fileUri are left as they are, so tapping submit again sends
                    // them again.
                    progressHUD.dismiss();
                    Toast.makeText(PublishResultsActivity.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();

                }
            });
        });

    }

    private void init() {
        typeRG = findViewById(R.id.typeRG);
        etComment = findViewById(R.id.etComment);
        cbConsent = findViewById(R.id.cbConsent);
        cbCondition = findViewById(R.id.cbCondition);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnImage = findViewById(R.id.btnImage);
        reportIV = findViewById(R.id.reportIV);
        videoView = findViewById(R.id.videoView);

        thumbnailIV = findViewById(R.id.thumbnailIV);
        thumbnailIV2 = findViewById(R.id.thumbnailIV2);

        videoFrame = findViewById(R.id.videoFrame);
        // Cancellable, so the user can dismiss it while a request or video is pending. Nothing
        // here stops the request when that happens.
        progressHUD = new KProgressHUD(PublishResultsActivity.this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        initVideo();

    }

    private void initVideo() {

        // While the controller has focus, a back key event finishes the whole activity directly,
        // before the event goes on to the default handling.
        MediaController mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    ((Activity) getContext()).finish();
                return super.dispatchKeyEvent(event);
            }
        };
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);


        Uri uri = Uri.parse("https://media.example/static/videos/video.mp4");

        // Both thumbnails drive the same VideoView. Each click shows the frame, raises the HUD,
        // swaps in its own clip and starts it from the beginning.
        thumbnailIV.setOnClickListener(view -> {
            videoFrame.setVisibility(View.VISIBLE);
            progressHUD.show();
            videoView.setVideoURI(uri);
            videoView.seekTo(0);

            videoView.start();
        });
        Uri uri2 = Uri.parse("https://media.example/static/videos/video2.mp4");


        thumbnailIV2.setOnClickListener(view -> {
            videoFrame.setVisibility(View.VISIBLE);
            progressHUD.show();
            videoView.setVideoURI(uri2);
            videoView.seekTo(0);

            videoView.start();
        });

        // Dismisses the loading spinner raised by either thumbnail once the current clip is ready
        // to play.
        videoView.setOnPreparedListener(mediaPlayer -> progressHUD.dismiss());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and crops are ignored, leaving any earlier fileUri and preview in place.
        if (resultCode == Activity.RESULT_OK) {

            try {

                if (requestCode == SELECT_PICTURE) {
                    // Stored before cropping, so that if the crop is cancelled the uncropped image
                    // is still the one submitted.
                    fileUri = data.getData();

                    if (fileUri != null) {
                        reportIV.setImageURI(fileUri);
                        // The crop result comes back through onActivityResult under request code
                        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(fileUri)
                                .start(PublishResultsActivity.this);

                    } else {
                        // A pick with no Uri leaves fileUri null, so submit will ask for a
                        // picture.
                        Toast.makeText(this, "Try again...", Toast.LENGTH_SHORT).show();
                    }

                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // result of the crop activity
                    fileUri = CropImage.getActivityResult(data).getUri();
                    reportIV.setImageURI(fileUri);
                }

            } catch (Exception e) {
                // Any failure, such as a result Intent with no data, clears the selection and
                // restores the placeholder, so submit asks for a picture again.
                fileUri = null;
                reportIV.setImageResource(R.drawable.placeholder);
                Toast.makeText(PublishResultsActivity.this, "Try again...", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Takes the same path as the back key, so an open video is closed first.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        Toast.makeText(this, (videoFrame.getVisibility() == View.VISIBLE) + "", Toast.LENGTH_SHORT).show();
        // The first back closes the player: it hides the frame, drops a pending spinner and stops
        // playback. Only a back with no video open leaves the screen.
        if (videoFrame.getVisibility() == View.VISIBLE) {
            videoFrame.setVisibility(View.GONE);

            if (progressHUD.isShowing())
                progressHUD.dismiss();

            videoView.suspend();
            videoView.stopPlayback();
        } else
            super.onBackPressed();

    }
}
