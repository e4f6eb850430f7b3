/*
 * Robolectric tests drive the inbox, members, conversation and profile screens while signed in as
 * user 7, and check both the views and what the backend from TestSupport has recorded. setUp
 * resets that backend, starts a fresh session with user 7 and key "key-7", and seeds three
 * profiles. Each test then acts as other users through call, builds activities, waits with
 * idleUntil until rows are laid out, and asserts on row text, visibility, toasts and backend
 * records. The tests rely on user 9's profile and messages, so the seeding order in setUp comes
 * before everything else.
 */
package com.galdevan.ihp;

import static com.galdevan.ihp.TestSupport.idleUntil;
import static com.galdevan.ihp.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.stub.Backend;
import com.galdevan.ihp.utils.CommentDialog;
import com.galdevan.ihp.view.AllMembersActivity;
import com.galdevan.ihp.view.InboxActivity;
import com.galdevan.ihp.view.MessageActivity;
import com.galdevan.ihp.view.MessageMembersActivity;
import com.galdevan.ihp.view.PersonalInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /**
     * Base URL that every request in this class is built on; each call appends a tag such as
     * "profile" or "messages/8".
     */
    private static final String API = "https://service-host.example/api/webservices/";

    /**
     * Backend handle used by assertions through records, follows and messages.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Clearing runs before seeding, so record lists read later, such as block_user, start
        // empty for each test.
        backend.clear();
        // The fresh session is the identity every screen uses: user 7 with key "key-7".
        SessionManager session = TestSupport.freshSession();
        session.setUserID(7);
        session.setAPIKey("key-7");
        // User 7 at 51.5, -0.12 and user 9 at 51.5, -0.2 differ by 0.08° of longitude. At this
        // latitude that is about 5.5 km, which the members test expects to see as "3.4 mi".
        TestSupport.post(API + "profile", Map.of("id", "7", "api_key", "key-7", "first_name", "Ann", "last_name", "Lee",
                "location_lat", "51.5", "location_lng", "-0.12"));
        // User 8 has no api_key and no location, so call never acts as this user, and its row has
        // no distance to show.
        TestSupport.post(API + "profile", Map.of("id", "8", "first_name", "Cy", "last_name", "Day"));
        TestSupport.post(API + "profile", Map.of("id", "9", "api_key", "key-9", "first_name", "Bo", "last_name", "Kim",
                "occupation_title", "Chef", "location_lat", "51.5", "location_lng", "-0.2"));
    }

    /** Calls the API as the key's user would from its own device. */
    private static void call(String key, String tag, Map<String, String> fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Each map entry becomes one form field; Map.of gives no fixed iteration order, so field
        // order can differ between runs.
        fields.forEach(form::add);
        // The key goes into the Authorization header as given, so the request counts as that key's
        // user, not the session's user 7.
        Request request = new Request.Builder().url(API + tag).header("Authorization", key).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is read to the end and dropped, so a call returns normally whatever status
            // it gets.
            response.body().string();
        }
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView rows(android.app.Activity activity, int count) {
        ListView list = activity.findViewById(R.id.listView);
        // Both counts must match: the adapter can already hold the rows before the ListView lays
        // them out, and getChildAt would return null in that gap.
        idleUntil(count + " rows", () -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    @Test
    public void inboxListsContactsLatestFirstAndOpensConversationAndProfile() throws Exception {
        // User 7 writes to Cy and then Bo writes to 7, so Bo's message is the newer one and must
        // come first in the list.
        call("key-7", "messages/8", Map.of("message", "Hi Cy"));
        call("key-9", "messages/7", Map.of("message", "Hello Ann"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        InboxActivity inbox = TestSupport.clickThrough(welcome, R.id.btnInbox, InboxActivity.class);
        ListView list = rows(inbox, 2);
        View bo = list.getChildAt(0);
        View cy = list.getChildAt(1);
        assertEquals("Bo Kim", text(bo, R.id.txtName));
        assertEquals("Hello Ann", text(bo, R.id.txtMessage));
        assertFalse(text(bo, R.id.txtTime).isEmpty());
        assertEquals("Hi Cy", text(cy, R.id.txtMessage));
        // Bo has just been active, Cy never
        assertEquals(View.VISIBLE, bo.findViewById(R.id.imgOnline).getVisibility());
        assertEquals(View.INVISIBLE, cy.findViewById(R.id.imgOnline).getVisibility());

        // A click on the row body opens the conversation; a click on the avatar below opens the
        // profile instead.
        list.performItemClick(bo, 0, 0);
        ListView messages = start(inbox, MessageActivity.class).findViewById(R.id.listMessages);
        idleUntil("conversation", () -> messages.getChildCount() == 1);
        assertEquals("Hello Ann", ((TextView) messages.getChildAt(0)).getText().toString());

        bo.findViewById(R.id.avatarImageView).performClick();
        PersonalInfoActivity profile = start(inbox, PersonalInfoActivity.class);
        ListView profileRows = profile.findViewById(R.id.listView);
        idleUntil("profile", () -> profileRows.getAdapter() != null && profileRows.getChildCount() > 0);
        assertEquals("Bo Kim", TestSupport.text(profile, R.id.tvUsername));
        // The profile's message menu leads back to the same one-message conversation with Bo.
        shadowOf(profile).clickMenuItem(R.id.action_message);
        ListView again = start(profile, MessageActivity.class).findViewById(R.id.listMessages);
        idleUntil("conversation again", () -> again.getChildCount() == 1);
    }

    @Test
    public void blockNeedsAReasonAndTheBlockedContactStaysOutOfTheInbox() throws Exception {
        call("key-7", "messages/8", Map.of("message", "Hi Cy"));
        call("key-9", "messages/7", Map.of("message", "Hello Ann"));
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        ListView list = rows(inbox, 2);

        // The first attempt confirms with an empty reason: it must only toast and leave both rows
        // in place.
        list.getChildAt(0).findViewById(R.id.selectButton).performClick();
        ((CommentDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idleUntil("refusal", () -> "Please give a reason".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.selectButton).performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        dialog.valueEditText.setText("Spam");
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        rows(inbox, 1);
        assertEquals("Hi Cy", text(list.getChildAt(0), R.id.txtMessage));
        // get(1) is the second block_user entry; it holds only the reason and Bo's id, 9.
        assertEquals(Map.of("comment", "Spam", "blocked_id", "9"), backend.records("block_user").get(1));

        // a new message from the blocked contact does not bring it back
        call("key-9", "messages/7", Map.of("message", "Still there?"));
        // A new activity reloads the inbox from the backend, so the blocked contact stays out even
        // after writing again.
        InboxActivity reloaded = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertEquals("Cy Day", text(rows(reloaded, 1).getChildAt(0), R.id.txtName));
    }

    @Test
    public void membersFollowUnfollowSearchAndMessage() throws Exception {
        // the profile screen's follow is the one the members list shows
        call("key-7", "users_follow", Map.of("followed_id", "9", "is_follow", "1"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnMembers).performClick();
        // Building from the intent that welcome started passes the members screen whatever extras
        // the button attached.
        ActivityController<AllMembersActivity> members = Robolectric.buildActivity(AllMembersActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        ListView list = rows(members.get(), 2);
        View cy = list.getChildAt(0);
        View bo = list.getChildAt(1);
        assertEquals("Bo Kim", text(bo, R.id.txtName));
        assertEquals("Chef", text(bo, R.id.txtOccupation));
        assertEquals("3.4 mi", text(bo, R.id.txtTime));
        // Follow state shows up only after the rows have loaded, so the test waits for the buttons
        // instead of checking at once.
        idleUntil("follows shown", () -> bo.findViewById(R.id.btnUnFollow).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, bo.findViewById(R.id.btnFollow).getVisibility());
        assertEquals(View.VISIBLE, cy.findViewById(R.id.btnFollow).getVisibility());

        // unfollowing the only one: nobody followed, every row offers Follow
        AllMembersActivity first = members.get();
        bo.findViewById(R.id.btnUnFollow).performClick();
        idleUntil("unfollowed", () -> members.get() != first && !backend.follows(7, 9));
        ListView after = rows(members.get(), 2);
        assertEquals(View.VISIBLE, after.getChildAt(1).findViewById(R.id.btnFollow).getVisibility());
        AllMembersActivity second = members.get();
        // Row 0 is Cy; following him must both record 7→8 in the backend and recreate the screen
        // again.
        after.getChildAt(0).findViewById(R.id.btnFollow).performClick();
        idleUntil("followed", () -> members.get() != second && backend.follows(7, 8));
        ListView followed = rows(members.get(), 2);
        idleUntil("follow shown", () -> followed.getChildAt(0).findViewById(R.id.btnUnFollow).getVisibility() == View.VISIBLE);

        SearchView search = members.get().findViewById(R.id.search_txt);
        // Matching ignores case: "BO" keeps only Bo Kim. The search does not recreate the
        // activity, so the list held in followed stays valid.
        search.setQuery("BO", false);
        rows(members.get(), 1);
        assertEquals("Bo Kim", text(followed.getChildAt(0), R.id.txtName));
        search.setQuery("", false);
        rows(members.get(), 2);

        search.setQuery("bo", false);
        // The message button on the filtered row opens MessageMembersActivity for Bo. The sent
        // text is stored as "7: Lunch?" in the 7–9 thread.
        rows(members.get(), 1).getChildAt(0).findViewById(R.id.btnSendMessage).performClick();
        MessageMembersActivity chat = start(members.get(), MessageMembersActivity.class);
        ((TextView) chat.findViewById(R.id.txtMessage)).setText("Lunch?");
        chat.findViewById(R.id.btnSend).performClick();
        ListView messages = chat.findViewById(R.id.listMessages);
        idleUntil("message shown", () -> messages.getChildCount() == 1);
        assertEquals(List.of("7: Lunch?"), backend.messages(7, 9));
        assertEquals("Bo Kim", chat.getTitle().toString());
    }

    @Test
    public void membersShowWhenTheirFollowsCannotBeRead() {
        // The Followers endpoint answers 500. The members list must still show both rows, with
        // Follow offered as if nobody were followed.
        backend.answer("Followers", 500, "{\"error\":true}");
        ListView list = rows(Robolectric.buildActivity(AllMembersActivity.class).setup().get(), 2);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btnFollow).getVisibility());
    }
}
