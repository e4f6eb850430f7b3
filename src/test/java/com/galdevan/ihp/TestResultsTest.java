/*
 * Robolectric tests for the test-results flow: Welcome, test-type selection, the register form,
 * the publish screen and the result screen. openPublish carries padded form values forward, and
 * UserTest.shared() is the object later checked for them. pick and crop act as the image picker
 * and the crop screen, handing their results back to the publish screen with receiveResult.
 * fillAndSubmit completes the form, and the outcome is checked against the Backend's records for
 * submitTest.php, its stored pictures, the toasts and the started activities.
 */
package com.galdevan.ihp;

import static com.galdevan.ihp.TestSupport.clickThrough;
import static com.galdevan.ihp.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdevan.ihp.activities.PublishResultsActivity;
import com.galdevan.ihp.activities.RegisterTestActivity;
import com.galdevan.ihp.activities.ResultActivity;
import com.galdevan.ihp.activities.SelectTestActivity;
import com.galdevan.ihp.activities.UserTest;
import com.galdevan.ihp.stub.Backend;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TestResultsTest {
    /**
     * Each pair is the request field name and its value; entry i belongs to the form field
     * FIELD_IDS[i], so the two arrays must stay in the same order.
     */
    private static final String[][] DETAILS = {
            {"firstName", "Ana"}, {"lastName", "Lopez"}, {"email", "ana@mail.example"}, {"phoneNumber", "5550101"},
            {"dateOfBirth", "1990-04-02"}, {"eventName", "Spring fair"}, {"address1", "1 Main St"}, {"address2", "Flat 2"},
            {"city", "Springfield"}, {"state", "OR"}, {"zip", "97477"}};
    private static final int[] FIELD_IDS = {R.id.etFirstName, R.id.etLastName, R.id.etEmail, R.id.etPhoneNumber,
            R.id.etDateOfBirth, R.id.etEventName, R.id.etAddress1, R.id.etAddress2, R.id.etCity, R.id.etState, R.id.etZip};

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        // Clearing the records makes get(0) on submitTest.php the request of this test.
        backend.clear();
    }

    /** Welcome → Test results → the test type's view → the filled-in form → Next. */
    private PublishResultsActivity openPublish(String type, boolean dropTag) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        SelectTestActivity select = clickThrough(welcome, R.id.btnTestResults, SelectTestActivity.class);
        // Test-type views are found by their tag; dropTag clears the tag before the tap, which
        // errorAnswerShowsToastAndStaysOnForm expects to leave an empty testType.
        View typeView = select.getWindow().getDecorView().findViewWithTag(type);
        if (dropTag) {
            typeView.setTag(null);
        }
        typeView.performClick();
        // The tap has started RegisterTestActivity; TestSupport.start runs the activity that was
        // started.
        RegisterTestActivity register = TestSupport.start(select, RegisterTestActivity.class);
        // Values are padded with spaces; the tests expect them kept and sent without the padding.
        for (int i = 0; i < FIELD_IDS.length; i++) {
            ((EditText) register.findViewById(FIELD_IDS[i])).setText(" " + DETAILS[i][1] + " ");
        }
        return clickThrough(register, R.id.btnNext, PublishResultsActivity.class);
    }

    /** Taps "Upload a picture" and answers as the picker: a new 60x40 PNG (a content Uri), or nothing. */
    private void pick(PublishResultsActivity publish, int resultCode, boolean withPicture) throws Exception {
        publish.findViewById(R.id.btnImage).performClick();
        Intent chooser = shadowOf(publish).getNextStartedActivity();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Intent data = new Intent();
        if (withPicture) {
            // 60x40 keeps an uncropped picture (width 60) apart from the 40x40 crop result the
            // tests expect.
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            // The file is written under the app's files directory, and the content Uri is backed
            // by a stream supplier, so the app can open it through its ContentResolver as it would
            // a picked image.
            File png = File.createTempFile("test", ".png", RuntimeEnvironment.getApplication().getFilesDir());
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Uri uri = Uri.parse("content://picker.example/images/" + png.getName());
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(png);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            data.setData(uri);
        }
        // With resultCode RESULT_OK and no Uri, the app shows "Try again..."; RESULT_CANCELED is
        // used with a picture to check that nothing is taken.
        shadowOf(publish).receiveResult(chooser, resultCode, data);
    }

    /** Runs the crop screen the app opened: taps Crop, or leaves with Back; returns its answer. */
    private Intent crop(PublishResultsActivity publish, boolean tapCrop) {
        // After a successful pick the app starts the crop screen; that same intent is used to
        // build CropImageActivity, so the crop sees the picked Uri.
        Intent request = shadowOf(publish).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        if (tapCrop) {
            // The Crop action is found by its "crop" tag; Back instead leaves without a crop
            // result.
            cropper.getWindow().getDecorView().findViewWithTag("crop").performClick();
        } else {
            cropper.onBackPressed();
        }
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        // Whatever code and intent the crop screen finished with are delivered back to the publish
        // screen unchanged.
        shadowOf(publish).receiveResult(request, shadowOf(cropper).getResultCode(), result);
        return result;
    }

    /**
     * Picks the result radio button, types a padded comment and checks both consent boxes before
     * tapping Submit.
     */
    private void fillAndSubmit(PublishResultsActivity publish, int resultId) {
        publish.findViewById(resultId).performClick();
        ((EditText) publish.findViewById(R.id.etComment)).setText(" felt fine ");
        publish.findViewById(R.id.cbConsent).performClick();
        publish.findViewById(R.id.cbCondition).performClick();
        publish.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * The result screen is started only after the asynchronous submit, so the test waits for any
     * started activity before running ResultActivity.
     */
    private ResultActivity submitUntilResult(PublishResultsActivity publish, int resultId) {
        fillAndSubmit(publish, resultId);
        idleUntil("the result screen", () -> shadowOf(publish).peekNextStartedActivity() != null);
        return TestSupport.start(publish, ResultActivity.class);
    }

    private static Bitmap shown(Activity activity, int imageId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
    }

    @Test
    public void typeAndDetailsAreKeptForThePublishScreen() {
        PublishResultsActivity publish = openPublish("pcr", false);
        assertFalse(publish.isFinishing());
        UserTest test = UserTest.shared();
        assertEquals("pcr", test.testType);
        String[] kept = {test.firstName, test.lastName, test.email, test.phoneNumber, test.dateOfBirth, test.eventName,
                test.address1, test.address2, test.city, test.state, test.zip};
        for (int i = 0; i < DETAILS.length; i++) {
            assertEquals(DETAILS[i][1], kept[i]);
        }
    }

    /**
     * Submit is refused with one message at a time, in this order: both consents, then a picture,
     * then a result. The last step shows that an uncropped picture is still sent.
     */
    @Test
    public void submitIsRefusedInOrderConsentsPictureResult() throws Exception {
        PublishResultsActivity publish = openPublish("rapid_antigen", false);
        publish.findViewById(R.id.cbConsent).performClick();
        // With only the first box checked, the consent message comes first.
        assertRefused(publish, "Please fill all required fields and you must check both Consent checkboxes also.");

        publish.findViewById(R.id.cbCondition).performClick();
        // Once both boxes are checked, the submit button's background has this exact colour.
        assertEquals(0xFF1293FF, ((ColorDrawable) publish.findViewById(R.id.btnSubmit).getBackground()).getColor());
        // A cancelled pick is ignored; the next pick, OK with no data, shows the toast, and Submit
        // still asks for a picture.
        pick(publish, Activity.RESULT_CANCELED, true);
        pick(publish, Activity.RESULT_OK, false);
        assertEquals("Try again...", ShadowToast.getTextOfLatestToast());
        assertRefused(publish, "Please upload a picture of your test results");

        // a crop left with Back keeps the picked, uncropped picture
        pick(publish, Activity.RESULT_OK, true);
        crop(publish, false);
        // Leaving the crop with Back leaves the full 60-pixel-wide picked picture on screen.
        assertEquals(60, shown(publish, R.id.reportIV).getWidth());
        assertRefused(publish, "Please select test result");
        // None of the refused submits sent a request.
        assertTrue(backend.records("submitTest.php").isEmpty());
        // ... and sends it
        publish.findViewById(R.id.rbPositive).performClick();
        publish.findViewById(R.id.btnSubmit).performClick();
        idleUntil("the result screen", () -> shadowOf(publish).peekNextStartedActivity() != null);
        // The uploaded picture still decodes to width 60, so the uncropped image is the one sent.
        byte[] picture = backend.testPictures().get(0).get("main_img");
        assertEquals(60, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
    }

    private static void assertRefused(PublishResultsActivity publish, String message) {
        publish.findViewById(R.id.btnSubmit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * After a crop, a positive submit must send every form value trimmed, the type, the consent,
     * the result, the trimmed comment and a UTC timestamp. The stored picture must be byte for
     * byte the cropped file.
     */
    @Test
    public void croppedPictureAndAllFieldsAreStoredAndPositivePanelShown() throws Exception {
        PublishResultsActivity publish = openPublish("pcr", false);
        pick(publish, Activity.RESULT_OK, true);
        File cropped = new File(crop(publish, true).getData().getPath());
        // The cropped image is written under the app's cache directory.
        assertTrue(cropped.getPath().startsWith(publish.getCacheDir().getPath()));
        assertEquals(40, shown(publish, R.id.reportIV).getWidth());
        assertEquals(40, shown(publish, R.id.reportIV).getHeight());

        // The timestamp has only whole seconds, so the lower bound is rounded down: 12345678 ms
        // becomes 12345000, which a stamp taken in the same second still meets.
        long before = System.currentTimeMillis() / 1000 * 1000;
        ResultActivity result = submitUntilResult(publish, R.id.rbPositive);
        long after = System.currentTimeMillis();
        assertEquals(View.VISIBLE, result.findViewById(R.id.positiveLL).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.negativeLL).getVisibility());

        Map<String, String> sent = backend.records("submitTest.php").get(0);
        for (String[] detail : DETAILS) {
            assertEquals(detail[1], sent.get(detail[0]));
        }
        assertEquals("pcr", sent.get("testType"));
        // Consent is sent as "1", and the picture's field is sent as the literal "imgFile"
        // alongside the file part.
        assertEquals("1", sent.get("consent"));
        assertEquals("positive", sent.get("testResult"));
        assertEquals("felt fine", sent.get("comments"));
        assertEquals("imgFile", sent.get("imgFile"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The stamp is read as UTC, matching the time zone in which it is expected to be written.
        long sentAt = utc.parse(sent.get("timeStamp")).getTime();
        assertTrue(sent.get("timeStamp"), sentAt >= before && sentAt <= after);

        byte[] picture = backend.testPictures().get(0).get("main_img");
        // The uploaded bytes must equal the cropped file's bytes, so the app sends that file as it
        // is rather than re-encoding it.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), picture);
        Bitmap stored = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertEquals(40, stored.getWidth());
        assertEquals(40, stored.getHeight());
    }

    /**
     * With an empty test type the submit fails: a toast appears, the dialog is closed, no screen
     * is started and nothing is recorded. A 500 answer with an empty body is handled the same way.
     */
    @Test
    public void errorAnswerShowsToastAndStaysOnForm() throws Exception {
        PublishResultsActivity publish = openPublish("pcr", true);
        assertEquals("", UserTest.shared().testType);
        pick(publish, Activity.RESULT_OK, true);
        crop(publish, true);
        fillAndSubmit(publish, R.id.rbNegative);
        idleUntil("the error toast", () -> "Something went wrong please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog must be closed again after the failure, which leaves the form usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(publish).getNextStartedActivity());
        assertTrue(backend.records("submitTest.php").isEmpty());

        // an error status, with no body to read, is told the same way
        backend.answer("/api/tests/submitTest.php", 500, "");
        // Resetting makes the wait below see a new toast instead of the one from the first
        // failure.
        ShadowToast.reset();
        publish.findViewById(R.id.btnSubmit).performClick();
        idleUntil("the error toast", () -> "Something went wrong please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(publish).getNextStartedActivity());
    }

    /**
     * Each help thumbnail shows the video overlay, and Back first hides the overlay and leaves the
     * screen open; only a Back with no overlay shown finishes it.
     */
    @Test
    public void helpThumbnailsOpenVideoOverlayAndBackClosesItBeforeLeaving() {
        PublishResultsActivity publish = openPublish("pcr", false);
        View overlay = publish.findViewById(R.id.videoFrame);
        for (int thumbnail : new int[]{R.id.thumbnailIV, R.id.thumbnailIV2}) {
            publish.findViewById(thumbnail).performClick();
            assertEquals(View.VISIBLE, overlay.getVisibility());
            publish.onBackPressed();
            assertEquals(View.GONE, overlay.getVisibility());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(publish.isFinishing());
        }
        // With the overlay hidden, this Back leaves the screen.
        publish.onBackPressed();
        assertTrue(publish.isFinishing());
    }

    /**
     * A negative submit shows the negative panel, a tagged link opens WebViewActivity with that
     * URL, and Home finishes the screen and starts WelcomeActivity in a cleared new task.
     */
    @Test
    public void resultScreenShowsNegativeOpensLinksAndGoesHomeInClearedTask() throws Exception {
        PublishResultsActivity publish = openPublish("rapid_antigen", false);
        pick(publish, Activity.RESULT_OK, true);
        crop(publish, true);
        ResultActivity result = submitUntilResult(publish, R.id.rbNegative);
        assertEquals(View.VISIBLE, result.findViewById(R.id.negativeLL).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.positiveLL).getVisibility());
        assertEquals("negative", backend.records("submitTest.php").get(0).get("testResult"));

        String url = "https://portal.example/testing/negative";
        // Link views are tagged with their own URL, which is passed on as the "web_url" extra.
        result.getWindow().getDecorView().findViewWithTag(url).performClick();
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("web_url"));

        result.findViewById(R.id.homeTV).performClick();
        assertTrue(result.isFinishing());
        Intent home = shadowOf(result).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(WelcomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly NEW_TASK plus CLEAR_TASK, so the home screen starts a fresh
        // task with nothing left behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
