/*
 * Robolectric tests cover the profile screen as the signed-in user 7 and as a viewer of a contact.
 * They also cover photo picking, cropping and upload, the discovery settings with their pickers,
 * the association picker, and the tag and size editors. setUp resets the backend and session and
 * seeds user 7 with a bio. Helpers find a row by its CellType, click adapter rows once they are
 * laid out, search view trees for text, and build an activity from the intent a click started.
 * Assertions read the session values, the backend's stored profile and its per-endpoint records,
 * and the toasts.
 */
package com.galdevan.ihp;

import static com.galdevan.ihp.TestSupport.clickThrough;
import static com.galdevan.ihp.TestSupport.idleUntil;
import static com.galdevan.ihp.TestSupport.start;
import static com.galdevan.ihp.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.model.InboxInfo;
import com.galdevan.ihp.model.ProfileInfo;
import com.galdevan.ihp.stub.Backend;
import com.galdevan.ihp.view.DiscoverySettingActivity;
import com.galdevan.ihp.view.GalleryViewActivity;
import com.galdevan.ihp.view.MessageActivity;
import com.galdevan.ihp.view.PBreedsActivity;
import com.galdevan.ihp.view.PIndustryActivity;
import com.galdevan.ihp.view.PInterestActivity;
import com.galdevan.ihp.view.PersonalInfoActivity;
import com.galdevan.ihp.view.ProfileAdapter;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.apptik.widget.MultiSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String API = "https://service-host.example/api/webservices/";

    /**
     * Application used for the files dir, permission grants and building intents.
     */
    private Application app;
    private Backend backend;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Setup order matches InboxTest: reset the backend, start a fresh session as user 7 with
        // "key-7", then post the profile the screens will load.
        app = RuntimeEnvironment.getApplication();
        backend = TestSupport.startBackend();
        backend.clear();
        session = TestSupport.freshSession();
        session.setUserID(7);
        session.setAPIKey("key-7");
        TestSupport.post(API + "profile", Map.of("id", "7", "api_key", "key-7", "first_name", "Ann", "last_name", "Lee",
                "bio", "Builds bridges"));
    }

    private static View row(ListView list, CellType cellType) {
        // The cast holds only for screens whose listView uses ProfileAdapter; any other adapter
        // throws ClassCastException here.
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are CellType constants, so == compares enum identity; the first match is used.
            if (adapter.getItem(i) == cellType) {
                // The loop index is not effectively final, so a copy is made for the lambda below.
                int position = i;
                // setSelection scrolls the row into view. Its child index is the position minus
                // the first visible position: position 12 with 9 first visible is child 3.
                list.setSelection(position);
                idleUntil(cellType + " row", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        // Reaching here means the adapter holds no item of that type at all.
        throw new AssertionError("no " + cellType + " row");
    }

    private static void clickRow(AdapterView<?> list, int position) {
        // The position doubles as the item id passed to performItemClick.
        idleUntil("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private static TextView findText(View view, String text) {
        // The match is on the exact full text, not a substring.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // search at once. The search is depth-first and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        // The returned controller lets a test pause and resume the screen later.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    @Test
    public void myProfileLoadsAndEditPhotoUploadsTheCroppedPicture() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        PersonalInfoActivity profile = clickThrough(welcome, R.id.btnMyProfile, PersonalInfoActivity.class);
        ListView list = profile.findViewById(R.id.listView);
        idleUntil("profile rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Ann Lee", text(profile, R.id.tvUsername));
        assertEquals("Builds bridges", ((TextView) row(list, CellType.BIO).findViewById(R.id.txtValue)).getText().toString());

        row(list, CellType.PHOTO).findViewById(R.id.btnEdit).performClick();
        // Editing the photo first asks for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the permission request itself, so the grant is applied and
        // the result delivered by hand with request code 101. After that the screen opens a
        // chooser.
        profile.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // A 40×40 solid red PNG serves as the picked image, so any pixel, including (20, 20), can
        // be checked after cropping.
        File picture = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returning the file URI from the chooser makes the screen start the cropper next.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the cropper writes its output where the app asked and answers its address
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] cropped = Files.readAllBytes(picture.toPath());
        Files.write(new File(output.getPath()).toPath(), cropped);
        ImageView photo = row(list, CellType.PHOTO).findViewById(R.id.imgPhoto);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // After the crop result the photo row shows the cropped file straight away, before any
        // upload finishes.
        assertEquals(Color.RED, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(20, 20));

        // The upload runs in the background; the session's photo name is set once it succeeds.
        idleUntil("photo stored", () -> !session.getPhoto().isEmpty());
        String name = session.getPhoto();
        // The stored name starts with the user id and "_profile_", and the backend holds exactly
        // the cropped bytes under it.
        assertTrue(name.startsWith("7_profile_"));
        assertArrayEquals(cropped, backend.file(name));
        assertEquals(name, backend.profile(7).get("image"));
        // Rebinding the photo row makes it fetch the new name, which the backend logs under
        // "uploads".
        row(list, CellType.PHOTO);
        idleUntil("row loads the new photo", () -> backend.records("uploads").contains(Map.of("name", name)));

        // a failed crop toasts its error and uploads nothing
        row(list, CellType.PHOTO).findViewById(R.id.btnEdit).performClick();
        chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("Bad crop")));
        assertEquals("Bad crop", ShadowToast.getTextOfLatestToast());
        // The count stays at 1: only the first, successful crop led to an upload_image request.
        assertEquals(1, backend.records("upload_image").size());
    }

    @Test
    public void ownProfileTakesBackAnEditedExtraRate() throws Exception {
        // This adds specific_fee 40 to user 7's stored profile, which the RATE row shows as "$40".
        TestSupport.post(API + "profile", Map.of("id", "7", "specific_fee", "40"));
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(app, PersonalInfoActivity.class).putExtra("is_contact", false)).setup();
        ListView list = controller.get().findViewById(R.id.listView);
        idleUntil("profile rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
        View extra = row(list, CellType.EXTRARATE);
        // Clicking the extra-rate row starts its editor. Its result is then applied directly
        // through the static updatePermanent with "15" and the row's ordinal.
        list.performItemClick(extra, list.getPositionForView(extra), 0);
        PersonalInfoActivity.updatePermanent("15", CellType.EXTRARATE.ordinal());
        session.setIsUpdatedProfile(true);
        // The updated-profile flag plus pause/resume makes the screen take the edited value. The
        // RATE row keeps "$40", so only the edited cell changed.
        controller.pause().resume();
        idleUntil("extra rate shown", () -> "$15".equals(((TextView) row(list, CellType.EXTRARATE).findViewById(R.id.txtValue)).getText().toString()));
        assertEquals("$40", ((TextView) row(list, CellType.RATE).findViewById(R.id.txtValue)).getText().toString());
    }

    @Test
    public void contactProfileOpensLinksListsMediaAndSendsAMessage() throws Exception {
        // Attachments are separated by a newline; the media dialog lists each line as its own
        // entry.
        TestSupport.post(API + "profile", Map.of("id", "9", "first_name", "Bo", "last_name", "Kim",
                "www", "https://bo.example/", "twitter", "bo_kim", "attachments", "https://files.example/cv.pdf\nhttps://files.example/talk.pdf"));
        InboxInfo contact = new InboxInfo();
        contact.userId = 9;
        contact.name = "Bo Kim";
        // Passing an InboxInfo under "inboxInfo" opens the screen in contact mode for user 9.
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(app, PersonalInfoActivity.class).putExtra("inboxInfo", contact)).setup().get();
        ListView list = profile.findViewById(R.id.listView);
        idleUntil("contact rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Bo Kim", text(profile, R.id.tvUsername));

        row(list, CellType.PHOTO).findViewById(R.id.btnFollow).performClick();
        // The follow button's label carries the follower count: after following it reads "Unfollow
        // (1)", after unfollowing "Follow (0)".
        idleUntil("followed", () -> backend.follows(7, 9) && "Unfollow (1)".equals(text(profile, R.id.btnFollow)));
        row(list, CellType.PHOTO).findViewById(R.id.btnFollow).performClick();
        idleUntil("unfollowed", () -> !backend.follows(7, 9) && "Follow (0)".equals(text(profile, R.id.btnFollow)));

        View www = row(list, CellType.WWW);
        // The web row opens a view intent for the stored address as is.
        list.performItemClick(www, list.getPositionForView(www), 0);
        assertEquals(Uri.parse("https://bo.example/"), shadowOf(profile).getNextStartedActivity().getData());

        View media = row(list, CellType.MEDIA);
        list.performItemClick(media, list.getPositionForView(media), 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "https://files.example/cv.pdf"));
        findText(dialog, "https://files.example/talk.pdf").performClick();
        assertEquals(Uri.parse("https://files.example/talk.pdf"), shadowOf(profile).getNextStartedActivity().getData());

        // a stored link with no scheme that no app opens is reported
        shadowOf(app).checkActivities(true);
        View twitter = row(list, CellType.TWITTER);
        list.performItemClick(twitter, list.getPositionForView(twitter), 0);
        assertEquals("No app can open bo_kim", ShadowToast.getTextOfLatestToast());

        shadowOf(profile).clickMenuItem(R.id.action_message);
        MessageActivity chat = start(profile, MessageActivity.class);
        ListView messages = chat.findViewById(R.id.listMessages);
        ((TextView) chat.findViewById(R.id.txtMessage)).setText("Hello Bo");
        chat.findViewById(R.id.btnSend).performClick();
        idleUntil("message shown", () -> messages.getAdapter().getCount() == 1 && messages.getChildCount() == 1);
        assertEquals("Hello Bo", ((TextView) messages.getChildAt(0)).getText().toString());
        assertEquals(List.of("7: Hello Bo"), backend.messages(7, 9));

        // following from the non-contact screen keeps its rows in that mode
        PersonalInfoActivity own = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent(app, PersonalInfoActivity.class)
                .putExtra("inboxInfo", contact).putExtra("is_contact", false)).setup().get();
        ListView rows = own.findViewById(R.id.listView);
        idleUntil("own rows", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // The current adapter is kept so the wait below can spot the reload that a follow causes.
        Object loaded = rows.getAdapter();
        row(rows, CellType.PHOTO).findViewById(R.id.btnFollow).performClick();
        idleUntil("followed", () -> backend.follows(7, 9) && rows.getAdapter() != loaded);
        // The edit button stays visible, so the reload kept the rows in own-profile mode.
        assertEquals(View.VISIBLE, row(rows, CellType.PHOTO).findViewById(R.id.btnEdit).getVisibility());
    }

    @Test
    public void discoverySettingsShowAndStoreFiltersAndOpenThePickers() {
        // An empty temperament makes the settings start with no temperament filter.
        session.setDiscoveryTemperament("");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityController<DiscoverySettingActivity> controller = open(welcome, R.id.btnDiscovery, DiscoverySettingActivity.class);
        DiscoverySettingActivity settings = controller.get();
        // Defaults: age 0 - 20, size "All" and radius "Any".
        assertEquals("0 - 20", text(settings, R.id.txtAgeRange));
        assertEquals("All", text(settings, R.id.txtSize));
        assertEquals("Any", text(settings, R.id.txtRadius));

        ((MultiSlider) settings.findViewById(R.id.seekBarRadius)).getThumb(0).setValue(250);
        assertEquals("2.5 mile", text(settings, R.id.txtRadius));
        assertEquals(2.5f, session.getDiscoveryDistance(), 0.001f);
        ((MultiSlider) settings.findViewById(R.id.seekBarAgeRange)).getThumb(1).setValue(12);
        assertEquals("0 - 12", text(settings, R.id.txtAgeRange));
        assertEquals(12, session.getDiscoveryLastAge());

        settings.findViewById(R.id.btnAddress).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // Name, latitude and longitude are typed into the picker's text1, text2 and edit fields,
        // and button1 confirms. Its result code and intent are then handed back to the settings
        // screen.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick).setup().get();
        ((TextView) picker.findViewById(android.R.id.text1)).setText("1 Harbour Rd");
        ((TextView) picker.findViewById(android.R.id.text2)).setText("51.5");
        ((TextView) picker.findViewById(android.R.id.edit)).setText("-0.25");
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("1 Harbour Rd", text(settings, R.id.txtAddress));
        assertEquals("1 Harbour Rd", session.getDiscoveryAddress());
        assertEquals(51.5f, session.getDiscoveryLat(), 0.0001f);
        assertEquals(-0.25f, session.getDiscoveryLng(), 0.0001f);

        PIndustryActivity sizes = clickThrough(settings, R.id.btnSize, PIndustryActivity.class);
        // In discovery mode row 3 stores size 2, while the profile editor below maps row 2 to size
        // 2.
        clickRow(sizes.findViewById(R.id.listView), 3);
        assertTrue(sizes.isFinishing());
        assertEquals(2, session.getDiscoverySize());

        PInterestActivity skills = clickThrough(settings, R.id.btnTemperament, PInterestActivity.class);
        clickRow(skills.findViewById(R.id.listSuggestion), 2);
        assertEquals("Engineering", session.getDiscoveryTemperament());
        // Row 0 clears the temperament filter back to an empty string, and the picker then
        // finishes.
        clickRow(skills.findViewById(R.id.listSuggestion), 0);
        assertEquals("", session.getDiscoveryTemperament());
        assertTrue(skills.isFinishing());

        // Resuming rereads the session: size shows AppConfig.KDogSize[2] and temperament is blank.
        controller.pause().resume();
        assertEquals(AppConfig.KDogSize[2], text(settings, R.id.txtSize));
        assertEquals("", text(settings, R.id.txtTemperament));
        // Discovery choices are kept only in the session; none reaches update_static_options.
        assertTrue(backend.records("update_static_options").isEmpty());
    }

    @Test
    public void breedPickerListsJumpsByLetterShowsTheThumbnailAndStoresTheChoice() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityController<DiscoverySettingActivity> controller = open(welcome, R.id.btnDiscovery, DiscoverySettingActivity.class);
        PBreedsActivity breeds = clickThrough(controller.get(), R.id.btnBreed, PBreedsActivity.class);
        RecyclerView list = breeds.findViewById(R.id.recycler_view);
        // The wait ends only once all 19 associations are in the adapter.
        idleUntil("associations", () -> list.getAdapter().getItemCount() == 19);
        RecyclerView letters = breeds.findViewById(com.quavoza.R.id.alphabet);
        idleUntil("letter column", () -> findText(letters, "J") != null);
        // Tapping "J" in the letter column must scroll so that item 10 is the first one visible.
        findText(letters, "J").performClick();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        idleUntil("jump to J", () -> layout.findFirstVisibleItemPosition() == 10);
        View journalists = layout.findViewByPosition(10);
        assertEquals("Journalists Club", ((TextView) journalists.findViewById(R.id.txtName)).getText().toString());
        ImageView thumb = journalists.findViewById(R.id.breed_thumb);
        // The thumbnail loads in the background; the pixel check confirms the association's own
        // picture was drawn.
        idleUntil("the association's picture", () -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF6A1B9A);

        thumb.performClick();
        // Tapping the thumbnail opens the gallery with one picture, "1/1".
        assertEquals("1/1", text(start(breeds, GalleryViewActivity.class), R.id.txtCount));

        journalists.performClick();
        idleUntil("choice stored", breeds::isFinishing);
        // The choice is stored twice: in the session, and in the backend profile's breed field as
        // the string "10".
        assertEquals(10, session.getDiscoveryBreed());
        assertEquals("10", backend.profile(7).get("breed"));
        controller.pause().resume();
        assertEquals("Journalists Club", text(controller.get(), R.id.txtBreed));
    }

    private <T extends Activity> T editor(Class<T> type, ProfileInfo user, CellType cellType) {
        // Editors receive the profile under "user" and the row type as the CellType ordinal under
        // "cell_type".
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("user", user)
                .putExtra("cell_type", cellType.ordinal())).setup().get();
    }

    @Test
    public void profileEditorsSendTheChoiceAndStoreNearbySettings() {
        PIndustryActivity sizes = editor(PIndustryActivity.class, new ProfileInfo(), CellType.SIZE);
        // In profile-editor mode row 2 sends dog_size "2", stores size 2 in the session and
        // finishes the editor.
        clickRow(sizes.findViewById(R.id.listView), 2);
        idleUntil("size sent", sizes::isFinishing);
        assertEquals("2", backend.profile(7).get("dog_size"));
        assertEquals(2, session.getDiscoverySize());

        ProfileInfo user = new ProfileInfo();
        user.interests = new ArrayList<>(List.of("Art"));
        PInterestActivity interests = editor(PInterestActivity.class, user, CellType.INTEREST);
        // Starting from ["Art"], suggestion row 1 and the custom "Chess" bring the list to three
        // tags. Each change sends the whole joined list, "Art,Music,Chess", to the interests
        // field.
        clickRow(interests.findViewById(R.id.listSuggestion), 1);
        ListView list = interests.findViewById(R.id.listView);
        idleUntil("tag added", () -> list.getAdapter().getCount() == 2);
        ((TextView) interests.findViewById(R.id.txtCustom)).setText("Chess");
        interests.findViewById(R.id.btnAdd).performClick();
        idleUntil("custom tag added", () -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
        assertEquals("Art,Music,Chess", backend.profile(7).get("interests"));
        assertEquals("3 out of 10 max", text(interests, R.id.txtCounter));

        // Removing row 0 drops "Art" and sends the shortened list.
        list.getChildAt(0).findViewById(R.id.btnRemove1).performClick();
        idleUntil("tag removed", () -> list.getAdapter().getCount() == 2);
        assertEquals("Music,Chess", backend.profile(7).get("interests"));

        interests.findViewById(R.id.switchPush).performClick();
        assertTrue(session.getNearbyPush());
        ((MultiSlider) interests.findViewById(R.id.seekBarRadius)).getThumb(0).setValue(150);
        assertEquals("1.5 mile", text(interests, R.id.txtRadius));
        assertEquals(1.5f, session.getNearbyRange(), 0.001f);
        PInterestActivity reopened = editor(PInterestActivity.class, user, CellType.INTEREST);
        assertEquals(150, ((MultiSlider) reopened.findViewById(R.id.seekBarRadius)).getThumb(0).getValue());
    }

    @Test
    public void editorsApplyNothingTheStandInRefuses() {
        // With an empty API key the backend refuses every update, which lets this test check what
        // the editors do after a refusal.
        session.setAPIKey("");
        PIndustryActivity sizes = editor(PIndustryActivity.class, new ProfileInfo(), CellType.SIZE);
        clickRow(sizes.findViewById(R.id.listView), 1);
        idleUntil("refusal", () -> "Invalid API key".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused size update the editor stays open and the session size keeps its unset
        // value, -1.
        assertFalse(sizes.isFinishing());
        assertEquals(-1, session.getDiscoverySize());

        PInterestActivity skills = editor(PInterestActivity.class, new ProfileInfo(), CellType.TEMPERAMENT);
        clickRow(skills.findViewById(R.id.listSuggestion), 0);
        // The second toast is the tag refusal. Exactly one update_hash_tags request was made, and
        // the local list stays empty.
        idleUntil("refused tag", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, backend.records("update_hash_tags").size());
        assertEquals(0, ((ListView) skills.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void tagListsIgnoreDuplicatesAndStopAtTheirLimit() {
        ProfileInfo user = new ProfileInfo();
        user.dogTemperament = new ArrayList<>(List.of("Design", "Sales"));
        PInterestActivity skills = editor(PInterestActivity.class, user, CellType.TEMPERAMENT);
        ListView list = skills.findViewById(R.id.listView);
        // Suggestion row 0 sends no update_hash_tags request at all.
        clickRow(skills.findViewById(R.id.listSuggestion), 0);
        assertTrue(backend.records("update_hash_tags").isEmpty());

        clickRow(skills.findViewById(R.id.listSuggestion), 1);
        idleUntil("third skill", () -> list.getAdapter().getCount() == 3);
        // The new list is written both to the backend's temperaments field and to the session's
        // discovery temperament.
        assertEquals("Design,Sales,Engineering", backend.profile(7).get("temperaments"));
        assertEquals("Design,Sales,Engineering", session.getDiscoveryTemperament());

        // At three tags a further suggestion only toasts the limit, so the request count stays at
        // 1.
        clickRow(skills.findViewById(R.id.listSuggestion), 2);
        assertEquals("You can't add more than 3", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.records("update_hash_tags").size());

        idleUntil("skill rows", () -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.btnRemove1).performClick();
        idleUntil("skill removed", () -> list.getAdapter().getCount() == 2);
        assertEquals("Sales,Engineering", backend.profile(7).get("temperaments"));
        // Temperament edits touch only the temperaments field; interests never appears in the
        // stored profile.
        assertFalse(backend.profile(7).containsKey("interests"));
    }

    @Test
    public void defaultDiscoveryOptionsGiveUnfilteredParams() {
        session.setDiscoveryBreed(4);
        session.setDiscoveryAllergy("AI");
        // Resetting to defaults overrides the breed 4 and allergy "AI" set just above.
        DiscoverySettingActivity.setDefaultDiscoveryOptions(app);
        Map<String, String> params = DiscoverySettingActivity.getDiscoveryParams(app);
        // The defaults turn into unfiltered parameters: distance "25.0", breed "-1", last_age "20"
        // and an empty allergy.
        assertEquals("25.0", params.get("distance"));
        assertEquals("-1", params.get("breed"));
        assertEquals("20", params.get("last_age"));
        assertEquals("", params.get("allergy"));
    }
}
