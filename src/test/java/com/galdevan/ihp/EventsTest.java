/*
 * Drives the events, event list and updates screens from a WelcomeActivity built fresh for each
 * test, under Robolectric and against the test backend. Most of these screens are fragments shown
 * in R.id.frame. shown, view and await find the current fragment and wait until it has a view, and
 * awaitRows also waits for an exact number of list rows. The backend's records are read to check
 * the requests that were sent, such as page views and updates queries. backend.down and
 * backend.answer make requests fail, to check that loading dialogs still close.
 */
package com.galdevan.ihp;

import static android.Manifest.permission.CALL_PHONE;
import static com.galdevan.ihp.TestSupport.clickThrough;
import static com.galdevan.ihp.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.stub.Backend;
import com.galdevan.ihp.utils.PrefUtils;
import com.galdevan.ihp.view.DetailsFragment;
import com.galdevan.ihp.view.EventDetailActivity;
import com.galdevan.ihp.view.EventListActivity;
import com.galdevan.ihp.view.EventsFragment;
import com.galdevan.ihp.view.NotificationFragment;
import com.galdevan.ihp.view.WebLinkFragment;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private Application app;
    private Backend backend;
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = TestSupport.startBackend();
        backend.clear();
        // Every test navigates from this one welcome screen and its fragment frame.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private Fragment shown() {
        return welcome.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private <T extends View> T view(int id) {
        return shown().getView().findViewById(id);
    }

    private static String text(View parent, int id) {
        // Trimmed, because the list and detail layouts may pad their text.
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    private void await(Class<? extends Fragment> screen) {
        // Done only when the frame holds that type and its view has been created, so view() can be
        // used right after.
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(shown()) && shown().getView() != null);
    }

    private ListView awaitRows(Class<? extends Fragment> screen, int listId, int rows) {
        await(screen);
        // getChildCount counts only the attached rows, so this waits until exactly that many rows
        // are laid out.
        idleUntil(rows + " rows", () -> ((ListView) view(listId)).getChildCount() == rows);
        return view(listId);
    }

    private void openEvent() {
        welcome.findViewById(R.id.btnEvents).performClick();
        ListView list = awaitRows(EventsFragment.class, R.id.lvEvents, 2);
        // The events list is expected to hold two rows, and the first one is opened.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(EventDetailActivity.class);
    }

    private Map<String, String> assertPageView(String itemId) {
        // Page views are sent in the background, so this polls until a record with the item id
        // appears and then checks the first match.
        idleUntil("page view of " + itemId, () -> backend.records("InsertPageView").stream().anyMatch(r -> itemId.equals(r.get("item_id"))));
        Map<String, String> view = backend.records("InsertPageView").stream().filter(r -> itemId.equals(r.get("item_id"))).findFirst().get();
        assertEquals("Notification", view.get("page"));
        // device_id must equal the stored pref_device_id preference, which reads "" when unset.
        assertEquals(PrefUtils.getString("pref_device_id", ""), view.get("device_id"));
        return view;
    }

    @Test
    public void eventsListOpensDetailsWithLinksAndBackReturns() {
        // A push token is registered first, so the page view below can carry it as user_push_id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-events");
        welcome.findViewById(R.id.btnEvents).performClick();
        ListView list = awaitRows(EventsFragment.class, R.id.lvEvents, 2);
        // The loading dialog must be closed by the time the rows are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View row = list.getChildAt(0);
        assertEquals("Spring open day", text(row, R.id.txtTitle));
        assertEquals("Main hall, 10am", text(row, R.id.txtContent));
        assertEquals("Apr 12", text(row, R.id.txtDate));

        list.performItemClick(row, 0, 0);
        await(EventDetailActivity.class);
        assertEquals("Spring open day", text(shown().getView(), R.id.txtTitle));
        TextView content = view(R.id.txtContent);
        // The body comes with a link. Its text reads "Programme", its target is kept as a URLSpan,
        // and LinkMovementMethod makes it tappable.
        assertEquals("Meet the team and the dogs. Programme", content.getText().toString().trim());
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals("https://events.example/open-day", links[0].getURL());
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        idleUntil("event image", () -> ((ImageView) view(R.id.imgView)).getDrawable() != null);
        assertEquals("tok-events", assertPageView("11").get("user_push_id"));

        view(R.id.btnBack).performClick();
        // Back returns to the list fragment with both rows shown again.
        awaitRows(EventsFragment.class, R.id.lvEvents, 2);
    }

    @Test
    public void callDialsOnlyOnceCallPhoneIsGranted() {
        openEvent();
        answerCallPermission(PackageManager.PERMISSION_DENIED);
        // After a denial, no call intent is started.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        answerCallPermission(PackageManager.PERMISSION_GRANTED);
        // Granting dials straight away.
        assertDialled();
        // granted now: it dials without asking
        view(R.id.btnCall).performClick();
        assertDialled();
    }

    private void answerCallPermission(int result) {
        // Tapping call with the permission not yet granted starts the permissions library's
        // PermissionsActivity instead of dialling.
        view(R.id.btnCall).performClick();
        PermissionsActivity ask = TestSupport.start(welcome, PermissionsActivity.class);
        // That activity must ask the system for CALL_PHONE alone.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ask).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[]{CALL_PHONE}, request.requestedPermissions);
        // The shadow application is set to match the answer, so the app's own later permission
        // checks agree with the result delivered below.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(CALL_PHONE);
        } else {
            shadowOf(app).denyPermissions(CALL_PHONE);
        }
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // The permission screen must close after either answer.
        assertTrue(ask.isFinishing());
    }

    private void assertDialled() {
        Intent call = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Each dial is a direct ACTION_CALL to the event's phone number, not a dialer screen.
        assertEquals("tel:+1-555-010-0000", call.getDataString());
    }

    @Test
    public void updatesOfTheUserOpenDetailsWithImageOrVideoAndReadMore() {
        // Updates are fetched for the session's user id. User 7 has two, the first with an image
        // and the second with a video.
        SessionManager.getInstance(app).setUserID(7);
        welcome.findViewById(R.id.btnUpdates).performClick();
        ListView list = awaitRows(NotificationFragment.class, R.id.notification_list, 2);
        assertEquals("New clinic hours", text(list.getChildAt(0), R.id.title));
        assertEquals("Dr. Lee", text(list.getChildAt(0), R.id.author));
        assertEquals("Sam Reed", text(list.getChildAt(1), R.id.author));

        list.getChildAt(0).performClick();
        await(DetailsFragment.class);
        View details = shown().getView();
        assertEquals("New clinic hours", text(details, R.id.tvTitle));
        assertEquals("Dr. Lee", text(details, R.id.tvAuthor));
        assertEquals("We now open at 8am on weekdays.", text(details, R.id.tvContent));
        // For an image update the video view is INVISIBLE and the image view is VISIBLE once the
        // image has loaded.
        assertEquals(View.INVISIBLE, view(R.id.videoView).getVisibility());
        idleUntil("update image", () -> ((ImageView) view(R.id.imgView)).getDrawable() != null);
        assertEquals(View.VISIBLE, view(R.id.imgView).getVisibility());
        assertPageView("21");

        view(R.id.btnReadMore).performClick();
        await(WebLinkFragment.class);
        // Read more opens a fragment whose root view is a WebView loading the update's page.
        assertEquals("https://portal.example/updates/21", shadowOf((WebView) shown().getView()).getLastLoadedUrl());

        // Back pops the web fragment and returns to the same details.
        welcome.onBackPressed();
        await(DetailsFragment.class);
        view(R.id.btnBack).performClick();
        awaitRows(NotificationFragment.class, R.id.notification_list, 2).getChildAt(1).performClick();
        await(DetailsFragment.class);
        // For a video update the visibilities are swapped, and the video view gets the upload's
        // path.
        assertEquals(View.VISIBLE, view(R.id.videoView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.imgView).getVisibility());
        assertEquals("https://media.example/uploads/tips.mp4", shadowOf((VideoView) view(R.id.videoView)).getVideoPath());
        assertPageView("22");
    }

    @Test
    public void updatesListOnlyTheSessionUsersOnes() {
        SessionManager.getInstance(app).setUserID(8);
        welcome.findViewById(R.id.btnUpdates).performClick();
        // User 8 has only one update.
        ListView list = awaitRows(NotificationFragment.class, R.id.notification_list, 1);
        assertEquals("Walk group moved", text(list.getChildAt(0), R.id.title));
        List<Map<String, String>> asked = backend.records("getUpdates");
        // The last getUpdates request must carry the session's user id, sent as the string "8".
        assertEquals("8", asked.get(asked.size() - 1).get("user_id"));
    }

    @Test
    public void eventListShowsTheEventsAndClosesTheHud() {
        EventListActivity screen = clickThrough(welcome, R.id.btnEventList, EventListActivity.class);
        Dialog hud = ShadowDialog.getLatestDialog();
        // The event list shows a HUD dialog as soon as it opens.
        assertNotNull(hud);
        ListView list = screen.findViewById(R.id.lv__events);
        idleUntil("event rows", () -> list.getChildCount() == 2);
        assertEquals("Puppy training class", text(list.getChildAt(1), R.id.txtTitle));
        // The HUD is closed once both event rows are shown.
        assertFalse(hud.isShowing());
    }

    @Test
    public void eventListClosesTheHudWhenTheRequestFails() {
        // With getEvents failing, the HUD must still close and the list keeps an adapter with no
        // rows.
        backend.down("getEvents");
        EventListActivity screen = clickThrough(welcome, R.id.btnEventList, EventListActivity.class);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertNotNull(hud);
        idleUntil("HUD closed", () -> !hud.isShowing());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv__events)).getAdapter().getCount());
    }

    @Test
    public void eventScreensCloseTheHudWhenTheServerAnswersAnError() {
        // A 500 answer with a JSON body must close the loading dialog and leave an empty list on
        // both event screens.
        backend.answer("getEvents", 500, "{\"error\":true}");
        EventListActivity screen = clickThrough(welcome, R.id.btnEventList, EventListActivity.class);
        Dialog hud = ShadowDialog.getLatestDialog();
        idleUntil("HUD closed", () -> !hud.isShowing());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv__events)).getAdapter().getCount());

        welcome.findViewById(R.id.btnEvents).performClick();
        await(EventsFragment.class);
        // The events fragment shows its own progress dialog, taken here after the fragment is up.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil("progress closed", () -> !progress.isShowing());
        assertEquals(0, ((ListView) view(R.id.lvEvents)).getAdapter().getCount());
    }

    @Test
    public void toolbarHidesWhileTheseScreensShowAndReturnsWithTheMenu() {
        View toolbar = welcome.findViewById(R.id.toolbar);
        View title = welcome.findViewById(R.id.toolbar_title);
        // The same check runs for the events and the updates fragments.
        for (int button : new int[]{R.id.btnEvents, R.id.btnUpdates}) {
            welcome.findViewById(button).performClick();
            await(button == R.id.btnEvents ? EventsFragment.class : NotificationFragment.class);
            // While either fragment is shown, the toolbar and its title are GONE.
            assertEquals(View.GONE, toolbar.getVisibility());
            assertEquals(View.GONE, title.getVisibility());
            welcome.onBackPressed();
            // Back removes the fragment entirely (shown() is null) and brings the toolbar back for
            // the menu.
            idleUntil("menu back", () -> shown() == null && toolbar.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, title.getVisibility());
        }
    }
}
