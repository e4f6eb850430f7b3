/*
 * Robolectric tests that drive the rewards screens by clicking through from WelcomeActivity to the
 * kid's home, the PIN lock, the parent admin screen and the reward lists. Each test then checks
 * the "RewardsPrefs" preferences, the two Room tables and the requests recorded by the Backend
 * from TestSupport. setUp empties the backend records and both tables before every test, so counts
 * such as one row or one request refer only to what that test set up. Stars the app fetches are
 * set on the backend with setStars before or while a screen is open. Anything that happens
 * asynchronously is awaited with idleUntil rather than asserted at once.
 */
package com.galdevan.ihp;

import static com.galdevan.ihp.TestSupport.DEVICE_ID;
import static com.galdevan.ihp.TestSupport.clickThrough;
import static com.galdevan.ihp.TestSupport.idleUntil;
import static com.galdevan.ihp.TestSupport.offMain;
import static com.galdevan.ihp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galdevan.ihp.Database.RewardsDatabase;
import com.galdevan.ihp.Entity.Reward;
import com.galdevan.ihp.Entity.RewardsRedeem;
import com.galdevan.ihp.stub.Backend;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Base URL for the kid-device endpoint that setStars posts to.
     */
    private static final String PUSH = "https://service-host.example/api/pushnotifications/";

    private Application app;
    private Backend backend;
    private SharedPreferences prefs;
    private RewardsDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = TestSupport.startBackend();
        // Clearing here means records(...) lists this test's requests, although the send-settings
        // test allows for a request an earlier test left in flight.
        backend.clear();
        // This is the preferences file the rewards screens read and write, so values put here
        // before a screen opens are what that screen sees.
        prefs = app.getSharedPreferences("RewardsPrefs", Context.MODE_PRIVATE);
        // This is the app's own database instance; the restart test opens a second instance on the
        // same "rewards_database" file.
        db = RewardsDatabase.getInstance(app);
        // Both tables are emptied so that checks like getItemCount() == 1 count only rows the test
        // inserts.
        offMain(() -> {
            db.rewardsDao().deleteAll();
            db.rewardsRedeemDao().deleteAll();
            return null;
        });
    }

    /**
     * Builds a fresh WelcomeActivity and taps btnRewards; clickThrough returns the activity of the
     * given class that the tap started.
     */
    private RewardsActivity openKidsHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return clickThrough(welcome, R.id.btnRewards, RewardsActivity.class);
    }

    /**
     * The lock icon leads straight to the admin screen only while no "pinCode" is stored, as
     * lockOpensAdminWithoutPinAndAsksForSavedPin shows.
     */
    private RewardsParentAdmin openParentAdmin() {
        return clickThrough(openKidsHome(), R.id.ivLock, RewardsParentAdmin.class);
    }

    /**
     * Posts a "starsoverride" for the device, which is what the home screen's next stars fetch for
     * that device shows.
     */
    private void setStars(String deviceId, int stars) throws Exception {
        TestSupport.post(PUSH + "apiDeviceKid.php", Map.of("deviceId", deviceId, "starsoverride", String.valueOf(stars)));
    }

    private static RecyclerView.Adapter<?> adapter(android.app.Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    /**
     * Checks the three ways the star count is refetched: opening the home screen, tapping reload
     * and receiving a push message.
     */
    @Test
    public void kidsHomeShowsNameRedeemedStarsFetchedStarsAndTasks() throws Exception {
        // The stored name "sam. GOOD boy" must appear as "Sam. Good boy": the first letter of each
        // sentence is upper case and the rest lower case.
        prefs.edit().putString("child_name", "sam. GOOD boy").putString("usedstars", "3").putString("deviceId", "kid-1").apply();
        Reward task = new Reward();
        task.setTaskPoints(5);
        task.setTaskDescription("Tidy room");
        offMain(() -> {
            db.rewardsDao().insert(task);
            return null;
        });
        setStars("kid-1", 7);

        RewardsActivity home = openKidsHome();
        assertEquals("Sam. Good boy", text(home, R.id.txtChildName));
        assertEquals("3 stars redeem", text(home, R.id.lblTotalStarsRedeem));
        // Stars arrive from the backend after the screen opens, so the text is polled rather than
        // read once.
        idleUntil("stars 7", () -> text(home, R.id.txtStars).equals("7"));
        idleUntil("task row", () -> adapter(home, R.id.recyclerView).getItemCount() == 1);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The item count can be 1 before the row view is laid out, and txtPoints and txtTask exist
        // only inside that row view, so the test waits for the child too.
        idleUntil("task row view", () -> list.getChildCount() == 1);
        assertEquals("5", text(home, R.id.txtPoints));
        assertEquals("Tidy room", text(home, R.id.txtTask));

        // The backend value changes before the reload tap, so a shown "9" proves the tap fetched
        // again.
        setStars("kid-1", 9);
        home.findViewById(R.id.ivReload).performClick();
        idleUntil("stars 9 after reload", () -> text(home, R.id.txtStars).equals("9"));

        setStars("kid-1", 4);
        // An empty RemoteMessage is enough; the service makes the open home screen refetch, and
        // the backend now answers 4.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new Bundle()));
        idleUntil("stars 4 after a push message", () -> text(home, R.id.txtStars).equals("4"));

        // an answer that is no number leaves the stars shown
        backend.answer("Stars", 200, "\"\"");
        home.findViewById(R.id.ivReload).performClick();
        // The screen text must stay the same, so the "Response: " log under tag BRX is the only
        // sign that the empty answer was received before the assert.
        idleUntil("the empty answer", () -> ShadowLog.getLogsForTag("BRX").stream().anyMatch(l -> l.msg.equals("Response: ")));
        assertEquals("4", text(home, R.id.txtStars));
    }

    /**
     * The reset icon must send the stored email, phone, device id and the currently shown stars,
     * together with the verify code stored when the home screen opened.
     */
    @Test
    public void forgotPinSendsStoredContactStarsAndVerifyCode() throws Exception {
        prefs.edit().putString("email", "parent@mail.example").putString("phone", "5551234").putString("deviceId", "kid-2").apply();
        setStars("kid-2", 7);
        RewardsActivity home = openKidsHome();
        // The code is stored on opening the home screen and must have six digits, that is 100000
        // to 999999.
        int verifyCode = prefs.getInt("verifycode", 0);
        assertTrue(verifyCode >= 100000 && verifyCode <= 999999);
        // The test waits for the fetched stars so that the forgot request carries 7 rather than an
        // earlier value.
        idleUntil("stars 7", () -> text(home, R.id.txtStars).equals("7"));

        home.findViewById(R.id.ivReset).performClick();
        // The toast appears at once on the tap; the request itself is recorded later and is
        // polled.
        assertEquals("forgotten email sent.", ShadowToast.getTextOfLatestToast());
        idleUntil("forgot request", () -> !backend.records("apiDeviceForgot.php").isEmpty());
        Map<String, String> sent = backend.records("apiDeviceForgot.php").get(0);
        assertEquals("parent@mail.example", sent.get("email"));
        assertEquals("5551234", sent.get("phone"));
        assertEquals("kid-2", sent.get("deviceId"));
        assertEquals("7", sent.get("stars"));
        assertEquals(String.valueOf(verifyCode), sent.get("verifycode"));
    }

    /**
     * With no "pinCode" stored, the lock icon opens the admin screen directly. Once a PIN is
     * stored it opens LockActivity, and only the matching four digits set "pinCodeSuccess" and
     * move on.
     */
    @Test
    public void lockOpensAdminWithoutPinAndAsksForSavedPin() throws Exception {
        RewardsActivity home = openKidsHome();
        clickThrough(home, R.id.ivLock, RewardsParentAdmin.class);

        prefs.edit().putString("pinCode", "2468").apply();
        LockActivity lock = clickThrough(home, R.id.ivLock, LockActivity.class);
        enterPin(lock, "1111");
        assertEquals("invalid 4 digit pincode", ShadowToast.getTextOfLatestToast());
        // A wrong PIN only shows the toast, so the lock screen must stay open for another try.
        assertFalse(lock.isFinishing());

        enterPin(lock, "2468");
        assertTrue(prefs.getBoolean("pinCodeSuccess", false));
        // The lock screen has already started the admin screen; TestSupport.start runs that
        // started activity, after which the lock screen finishes.
        TestSupport.start(lock, RewardsParentAdmin.class);
        idleUntil("PIN screen closed", lock::isFinishing);
    }

    /**
     * Entering 1379 on the lock screen, although the stored PIN is 2468, must wipe the stored
     * preferences and both tables and then open the kid's home.
     */
    @Test
    public void masterCodeClearsPrefsAndBothTables() throws Exception {
        RewardsRedeem reward = new RewardsRedeem();
        reward.setRewardPoints(10);
        reward.setRewardDescription("Ice cream");
        Reward task = new Reward();
        task.setTaskPoints(1);
        task.setTaskDescription("Homework");
        offMain(() -> {
            db.rewardsRedeemDao().insert(reward);
            db.rewardsDao().insert(task);
            return null;
        });
        prefs.edit().putString("pinCode", "2468").putString("child_name", "sam").apply();
        LockActivity lock = clickThrough(openKidsHome(), R.id.ivLock, LockActivity.class);

        // Both keys are already gone right after the last digit; the table deletes finish later
        // and are polled below.
        enterPin(lock, "1379");
        assertFalse(prefs.contains("pinCode"));
        assertFalse(prefs.contains("child_name"));
        TestSupport.start(lock, RewardsActivity.class);
        // The lambda cannot throw the checked exception from offMain, so it is rethrown as an
        // AssertionError that fails the test.
        idleUntil("tables emptied", () -> {
            try {
                return offMain(() -> db.rewardsDao().getAllStars().isEmpty() && db.rewardsRedeemDao().getAllRewardsRedeem().isEmpty());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Taps one keypad view per character, found on the decor view by the tag "pin_digit_" plus
     * that digit, in the order given.
     */
    private static void enterPin(LockActivity lock, String pin) {
        for (char digit : pin.toCharArray()) {
            lock.getWindow().getDecorView().findViewWithTag("pin_digit_" + digit).performClick();
        }
    }

    /**
     * The device id must appear twice: as text and as a QR code that decodes back to the same
     * string.
     */
    @Test
    public void parentAdminShowsDeviceIdAsTextAndQrCode() throws Exception {
        RewardsParentAdmin admin = openParentAdmin();
        assertEquals(DEVICE_ID, text(admin, R.id.txtDeviceID));

        // The QR image is read back from the ImageView's BitmapDrawable, so the test depends on
        // the screen setting a bitmap drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) admin.findViewById(R.id.qrCodeImageView)).getDrawable()).getBitmap();
        // The pixels are copied out as ARGB ints, the input RGBLuminanceSource takes;
        // HybridBinarizer then thresholds them to black and white for QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(DEVICE_ID, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void saveRefusesShortPinAndStoresAndSendsValidSettings() {
        // Gives the messaging service the token "token-1", which Save is then expected to send to
        // apiDeviceToken.php.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        RewardsParentAdmin admin = openParentAdmin();
        EditText pin = admin.findViewById(R.id.editPinCode);

        // Three digits set this error on the field and store nothing.
        pin.setText("123");
        admin.findViewById(R.id.btnSave).performClick();
        assertEquals("Pin code must be 4 digits.", pin.getError().toString());
        assertFalse(prefs.contains("pinCode"));
        // the lock screen takes 4 digits, so a longer PIN would lock the parent out
        pin.setText("123456");
        admin.findViewById(R.id.btnSave).performClick();
        // Six digits are refused as well, so only exactly four digits pass.
        assertFalse(prefs.contains("pinCode"));

        // With a valid PIN the other fields are filled as well, so one Save must store prefs and
        // send the token, the account and the stars override of 12.
        pin.setText("2468");
        ((EditText) admin.findViewById(R.id.editChildName)).setText("sam");
        ((EditText) admin.findViewById(R.id.editEmail)).setText("parent@mail.example");
        ((EditText) admin.findViewById(R.id.editPhone)).setText("5551234");
        ((EditText) admin.findViewById(R.id.editStarsOverride)).setText("12");
        admin.findViewById(R.id.btnSave).performClick();
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
        // The PIN is stored under both "pinCode" and "pin", and the name under "childname"; the
        // device id saved is DEVICE_ID.
        assertEquals("2468", prefs.getString("pinCode", ""));
        assertEquals("2468", prefs.getString("pin", ""));
        assertEquals("sam", prefs.getString("childname", ""));
        assertEquals(DEVICE_ID, prefs.getString("deviceId", ""));

        // records are picked by what this test sent: a request another test left in flight may
        // still arrive
        idleUntil("the three records", () -> backend.records("apiDeviceToken.php").stream().anyMatch(r -> "token-1".equals(r.get("deviceToken")))
                && backend.records("apiDeviceAccounts.php").stream().anyMatch(r -> "2468".equals(r.get("pin")) && "parent@mail.example".equals(r.get("email")))
                && backend.stars(DEVICE_ID) == 12);
    }

    /**
     * Four dialogs are filled and only two rows may result: a task with empty points and a reward
     * with an empty description must not be inserted.
     */
    @Test
    public void addTaskAndRewardDialogsInsertRowsButNotEmptyOnes() throws Exception {
        RewardsParentAdmin admin = openParentAdmin();
        fillDialog(admin, R.id.btnAddTask, R.id.etRewardPoints, "", "Dishes");
        fillDialog(admin, R.id.btnAddTask, R.id.etRewardPoints, "3", "Dishes");
        fillDialog(admin, R.id.btnAddRewardsRedeem, R.id.etRewardPointsRequired, "20", "");
        fillDialog(admin, R.id.btnAddRewardsRedeem, R.id.etRewardPointsRequired, "20", "Movie night");

        // The inserts run asynchronously, so both tables are polled until exactly one task (3,
        // "Dishes") and one reward (20) exist.
        idleUntil("one task and one reward", () -> {
            try {
                List<Reward> tasks = offMain(() -> db.rewardsDao().getAllStars());
                List<RewardsRedeem> rewards = offMain(() -> db.rewardsRedeemDao().getAllRewardsRedeem());
                return tasks.size() == 1 && tasks.get(0).getTaskPoints() == 3 && "Dishes".equals(tasks.get(0).getTaskDescription())
                        && rewards.size() == 1 && rewards.get(0).getRewardPoints() == 20;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Taps the add button, then fills the newest dialog; both dialogs use etTaskDescription for
     * the text and differ only in the points field id.
     */
    private static void fillDialog(RewardsParentAdmin admin, int buttonId, int pointsId, String points, String description) {
        admin.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(pointsId)).setText(points);
        ((EditText) dialog.findViewById(R.id.etTaskDescription)).setText(description);
        // Pressing the positive button is what asks the screen to insert the row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Register must send the account, kid and token requests and open the kid's home. Back must
     * then clear "pinCodeSuccess", finish the admin screen and send the kid and token requests
     * again.
     */
    @Test
    public void registerSendsAndOpensKidsHomeAndBackSendsAndReturns() {
        RewardsParentAdmin admin = openParentAdmin();
        clickThrough(admin, R.id.btnRegister, RewardsActivity.class);
        idleUntil("register records", () -> !backend.records("apiDeviceAccounts.php").isEmpty()
                && !backend.records("apiDeviceKid.php").isEmpty() && !backend.records("apiDeviceToken.php").isEmpty());

        // The Register records are cleared so that the wait below can only be satisfied by
        // requests sent on Back.
        backend.clear();
        // The flag is set to true first so that reading false afterwards proves Back cleared it.
        prefs.edit().putBoolean("pinCodeSuccess", true).apply();
        admin.findViewById(R.id.btnBack).performClick();
        assertTrue(admin.isFinishing());
        assertFalse(prefs.getBoolean("pinCodeSuccess", true));
        // On Back the kid request carries the device id in its "deviceToken" field.
        idleUntil("back records", () -> backend.records("apiDeviceKid.php").stream().anyMatch(r -> DEVICE_ID.equals(r.get("deviceToken")))
                && !backend.records("apiDeviceToken.php").isEmpty());
    }

    /**
     * Two rewards are listed for the kid. Deleting one from the parent's list needs a confirmation
     * and removes it from both the list and the table.
     */
    @Test
    public void kidSeesRewardsAndParentDeletesOneAfterConfirming() throws Exception {
        for (String name : new String[]{"Movie night", "Ice cream"}) {
            RewardsRedeem reward = new RewardsRedeem();
            // The points are the name's length, 11 for "Movie night" and 9 for "Ice cream", which
            // gives each row its own value.
            reward.setRewardPoints(name.length());
            reward.setRewardDescription(name);
            offMain(() -> {
                db.rewardsRedeemDao().insert(reward);
                return null;
            });
        }
        RewardsView kidList = clickThrough(openKidsHome(), R.id.btnViewRewards, RewardsView.class);
        // The kid's list fills asynchronously, so its adapter is polled for both rows.
        idleUntil("kid's list", () -> adapter(kidList, R.id.recyclerViewRewards).getItemCount() == 2);

        RewardsParentAdmin admin = openParentAdmin();
        RewardsParentView parentList = clickThrough(admin, R.id.btnRewardsParentView, RewardsParentView.class);
        // these screens ask for no title bar
        assertNull(kidList.getSupportActionBar());
        assertNull(admin.getSupportActionBar());
        assertNull(parentList.getSupportActionBar());
        RecyclerView list = parentList.findViewById(R.id.recyclerViewRewards);
        // The delete icon is inside a row view, so the test waits for both rows to be laid out.
        idleUntil("parent's rows", () -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // The confirmation is an AppCompat AlertDialog, not the platform one used in fillDialog,
        // hence the different cast.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("one row left", () -> list.getAdapter().getItemCount() == 1);
        // After the adapter shrinks, only one row must also remain in the table.
        assertEquals(1, offMain(() -> db.rewardsRedeemDao().getAllRewardsRedeem()).size());
    }

    /**
     * A task inserted through the shared instance must be readable through a newly built Room
     * instance on the same database file.
     */
    @Test
    public void rewardsSurviveAnAppRestart() throws Exception {
        Reward task = new Reward();
        task.setTaskPoints(2);
        task.setTaskDescription("Feed the cat");
        offMain(() -> {
            db.rewardsDao().insert(task);
            return null;
        });
        // a restarted app opens the same file through Room again
        RewardsDatabase reopened = Room.databaseBuilder(app, RewardsDatabase.class, "rewards_database").build();
        List<Reward> tasks = offMain(() -> reopened.rewardsDao().getAllStars());
        assertEquals(1, tasks.size());
        assertEquals("Feed the cat", tasks.get(0).getTaskDescription());
        // The test set no id, so a positive id shows that the row got a key when it was inserted.
        assertTrue(tasks.get(0).getId() > 0);
        // Only the second instance is closed; the shared one from getInstance stays open for the
        // other tests.
        reopened.close();
    }

    /**
     * ApiCallWorker enqueued through the app's WorkManager must reach SUCCEEDED.
     */
    @Test
    public void apiCallWorkerSucceedsUnderWorkManager() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(ApiCallWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        UUID id = request.getId();
        idleUntil("worker success", () -> {
            try {
                // getWorkInfoById returns a future; get() waits for the current WorkInfo, which
                // may be null before the work is known.
                WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(id).get();
                return info != null && info.getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * "hELLO.   world! AGAIN.ok" gives "Hello. World! again. Ok". Only a full stop starts a new
     * sentence, so "again" after "!" stays lower case, a run of spaces becomes one, and a space is
     * added before "ok". A null input returns null.
     */
    @Test
    public void sentenceCaseCapitalisesEachSentenceOnly() {
        assertEquals("Hello. World! again. Ok", RewardsActivity.TextUtils.toSentenceCase("hELLO.   world! AGAIN.ok"));
        assertNull(RewardsActivity.TextUtils.toSentenceCase(null));
    }
}
