/*
 * Drives the chat support flow end to end under Robolectric. Each test opens the welcome screen,
 * clicks through to chat support and signs in by name as a user or an admin, then works the
 * channel lists and chat screens that this starts. The helpers build on each other: signIn feeds
 * user and admin, createThread relies on header and row, and join relies on row. rows and read
 * turn screen and database state into plain values that the tests can assert on. Every wait is an
 * idleUntil poll on a condition rather than a fixed delay, because the app's answers arrive
 * asynchronously.
 */
package com.galdevan.ihp;

import static com.galdevan.ihp.TestSupport.idleUntil;
import static com.galdevan.ihp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galdevan.ihp.chat.ChatSupportActivity;
import com.galdevan.ihp.chat.module.admin.channels.AdminChannelListActivity;
import com.galdevan.ihp.chat.module.admin.chat.AdminChatActivity;
import com.galdevan.ihp.chat.module.users.channels.ChannelListActivity;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.stub.Backend;
import com.galdevan.ihp.utils.PrefUtils;
import com.galdevan.ihp.view.ChatActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Chat support. The Firebase stand-in's tree lives as long as the JVM: every test uses fresh names. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = TestSupport.startBackend();
        // Each test starts from an emptied backend, so its token and push checks only see what
        // this test produced.
        backend.clear();
        // The admin flag lives in the SessionManager singleton and outlasts a test, so it is
        // cleared here. Tests that need an admin set it through admin() before the support screen
        // is built.
        SessionManager.getInstance(app).setAdminStatus(false);
    }

    /**
     * Appends the first six characters of a random UUID, so "Ann" becomes something like
     * "Ann-3f2a9c". Names and threads from earlier runs then never match this test's lookups.
     */
    private static String unique(String name) {
        return name + "-" + UUID.randomUUID().toString().substring(0, 6);
    }

    private ChatSupportActivity openChatSupport() {
        // A fresh welcome screen is built on every call, so each sign-in goes through a newly
        // created support screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return TestSupport.clickThrough(welcome, R.id.btnChatSupport, ChatSupportActivity.class);
    }

    /** Types the name on the chat support screen, taps the button and opens the list it starts. */
    private static <T extends Activity> T signIn(ChatSupportActivity support, String name, int button, Class<T> list) {
        ((EditText) support.findViewById(R.id.ed__name)).setText(name);
        // The tap only queues the next screen's intent after the app's own sign-in work has run.
        // The wait idles the looper until that intent exists, and start then launches it as the
        // expected list class.
        support.findViewById(button).performClick();
        idleUntil("the channel list", () -> shadowOf(support).peekNextStartedActivity() != null);
        return TestSupport.start(support, list);
    }

    private ChannelListActivity user(String name) {
        return signIn(openChatSupport(), name, R.id.btn__chatting, ChannelListActivity.class);
    }

    private AdminChannelListActivity admin(String name) {
        // This is set before openChatSupport builds the screen, so the admin button on that new
        // screen is already in its admin state when it is tapped.
        SessionManager.getInstance(app).setAdminStatus(true);
        return signIn(openChatSupport(), name, R.id.btn__admin_manager, AdminChannelListActivity.class);
    }

    private static View header(Activity list) {
        // Adapter position 0 is the header row that holds the thread-name field and the add
        // button, not a channel.
        RecyclerView rv = list.findViewById(R.id.rv__channels);
        rv.scrollToPosition(0);
        // The header is only bound once the list has laid out at the top, so the wait idles until
        // position 0 has a view holder.
        idleUntil("header row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String createThread(Activity list) {
        String name = unique("Thread");
        View header = header(list);
        ((EditText) header.findViewById(R.id.ed__thread_name)).setText(name);
        header.findViewById(R.id.btn__add_thread).performClick();
        // Waits until the new thread's row is on screen, so callers get back a name they can find
        // straight away.
        row(list, name);
        return name;
    }

    /** The channel's row, scrolled into view (new channels come last). */
    private static View row(Activity list, String channel) {
        // find is called again after the wait because each call re-scrolls and re-reads the
        // attached children; the view from the loop's last check is not kept.
        idleUntil("row " + channel, () -> find(list, channel) != null);
        return find(list, channel);
    }

    private static View find(Activity list, String channel) {
        RecyclerView rv = list.findViewById(R.id.rv__channels);
        // New channels are appended, so the list is scrolled to its last adapter position. Idling
        // the main looper then lets it lay out before the children are scanned.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the children currently attached to the RecyclerView are scanned. A channel that has
        // scrolled off gives null, and a returned view may later be rebound to another channel.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv__channel);
            if (name != null && channel.equals(name.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static String members(Activity list, String channel) {
        // The member count text, for example "0 users" before anyone joins and "1 user" after one
        // member.
        return ((TextView) row(list, channel).findViewById(R.id.tv__total_users)).getText().toString();
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T join(Activity list, String channel, Class<T> chat) {
        // Tapping a channel row starts its chat screen. start launches that intent as ChatActivity
        // for users or AdminChatActivity for admins.
        row(list, channel).performClick();
        return TestSupport.start(list, chat);
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.ed__message)).setText(text);
    }

    private static void send(Activity chat, String text) {
        type(chat, text);
        chat.findViewById(R.id.btn__send).performClick();
    }

    /** Picks a 40x30 PNG as the photo app would return it. */
    private static void sendPhoto(Activity chat) throws Exception {
        // The photo button must start a GET_CONTENT picker; its intent is taken from the queue so
        // the result can be sent back to it.
        chat.findViewById(R.id.btn__photo).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = File.createTempFile("photo", ".png");
        // A real 40x30 RGB PNG is written to a temp file, so the app has an actual image to decode
        // and load into a row.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The file URI is handed back as a RESULT_OK pick result, as the photo app would.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** What each chat row shows: "text" (own), "sender: text" (others'), "[photo]" once loaded, "typing". */
    private static List<String> rows(Activity chat) {
        RecyclerView rv = chat.findViewById(R.id.rv__messages);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.tv__name);
            TextView message = row.findViewById(R.id.tv__message);
            ImageView photo = row.findViewById(R.id.iv__photo);
            // Rows with an image view are photos. They read "[photo]" only once a BitmapDrawable
            // is set and the progress bar is GONE, and "[loading]" otherwise. Rows with a message
            // view show its text, and rows with neither are taken as the typing indicator.
            String shown = photo != null ? (photo.getDrawable() instanceof BitmapDrawable
                    && row.findViewById(R.id.pb__progress).getVisibility() == View.GONE ? "[photo]" : "[loading]")
                    : message != null ? message.getText().toString() : "typing";
            // Only another sender's rows carry a name view, so Ann's "hello" reads "hello" on her
            // screen and "Ann-xxxxxx: hello" on Bob's.
            rows.add(name != null ? name.getText() + ": " + shown : shown);
        }
        return rows;
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The value stored at the reference, read as the app's listeners read it. */
    private static Object read(DatabaseReference ref) {
        // value[1] is a separate "delivered" flag, so a stored null still ends the wait. An array
        // is used because the anonymous listener can only capture effectively final locals.
        Object[] value = new Object[2];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(listener);
        idleUntil("a value", () -> value[1] != null);
        // The listener is removed once the first value arrives, so later changes to the node do
        // not write into this array.
        ref.removeEventListener(listener);
        return value[0];
    }

    @Test
    public void screenCountsAndNamesSignedInUsersAndShowsAdminButtonToAdminsOnly() {
        ChatSupportActivity screen = openChatSupport();
        // A non-admin session hides the admin button with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn__admin_manager).getVisibility());
        // The online container only becomes visible once the count has loaded, so the count is
        // read after this wait.
        idleUntil("online count", () -> screen.findViewById(R.id.ll__online_container).getVisibility() == View.VISIBLE);
        // Takes the number before the first space, so "4 users online" gives 4.
        int before = Integer.parseInt(text(screen, R.id.tv__total_online).split(" ")[0]);

        String name = unique("Ann");
        user(name);
        // Signing in one more user must raise the count by exactly one and add that name to the
        // names shown.
        idleUntil("one more user, named", () -> text(screen, R.id.tv__total_online).equals((before + 1) + " users online")
                && text(screen, R.id.tv__name).contains(name));

        SessionManager.getInstance(app).setAdminStatus(true);
        // With the flag set, a newly built support screen shows the admin button.
        assertEquals(View.VISIBLE, openChatSupport().findViewById(R.id.btn__admin_manager).getVisibility());
    }

    @Test
    public void startChattingNeedsANameThenSignsInSavesTheUserAndOpensTheList() {
        ChatSupportActivity screen = openChatSupport();
        ((EditText) screen.findViewById(R.id.ed__name)).setText("  ");
        screen.findViewById(R.id.btn__chatting).performClick();
        assertEquals(app.getString(R.string.username_invalid),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        String name = unique("Bea");
        signIn(screen, name, R.id.btn__chatting, ChannelListActivity.class);
        // The user node is keyed by the current auth uid and is read the way the app's listeners
        // read it.
        Map<?, ?> saved = (Map<?, ?>) read(FirebaseHelper.getUsersRef().child(FirebaseAuth.getInstance().getCurrentUser().getUid()));
        assertEquals(name, saved.get("name"));
        assertEquals(true, saved.get("online"));
        // lastSeen must be stored as a Long number, not as a string.
        assertEquals(Long.class, saved.get("lastSeen").getClass());
    }

    @Test
    public void sameNameKeepsTheSignInAndAnotherNameSignsInAgain() {
        String name = unique("Cy");
        user(name);
        // The uid is kept so the next steps can tell whether signing in again reuses the same auth
        // user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ChatSupportActivity again = openChatSupport();
        assertEquals(name, text(again, R.id.ed__name)); // debug builds fill in the saved name
        again.findViewById(R.id.btn__chatting).performClick();
        TestSupport.start(again, ChannelListActivity.class);
        // Starting again with the same name keeps the existing sign-in and uid.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());

        user(unique("Di"));
        // A different name signs in anew and gives a different uid.
        assertNotEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void adminRowReusedForAnotherThreadNoLongerFollowsTheOneItShowed() {
        AdminChannelListActivity adminList = admin(unique("Admin"));
        ChannelListActivity wesList = user(unique("Wes"));
        // Thread X is created from the admin list, and both lists then show it.
        String x = createThread(adminList);
        View xRow = row(adminList, x), wesXRow = row(wesList, x);
        // Threads are added until the admin's row view, which the RecyclerView reuses, is rebound
        // to a newer thread and no longer shows X.
        while (x.equals(shown(xRow, R.id.tv__channel))) {
            createThread(adminList); // X scrolls off and its row comes back for a newer thread
        }
        wesXRow.performClick();
        // Wes opens X from his row, which still shows it, and sends "hi". X now has one member and
        // an unread message.
        send(TestSupport.start(wesList, ChatActivity.class), "hi"); // X gets a member and goes unread
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Wes's row follows X and updates. The admin's reused row must show its current thread's
        // values, with no member count or unread mark carried over from X.
        assertEquals("1 user", shown(wesXRow, R.id.tv__total_users));
        assertEquals("0 users", shown(xRow, R.id.tv__total_users));
        assertEquals(View.GONE, xRow.findViewById(R.id.ll_unread_container).getVisibility());
    }

    @Test
    public void closedListNoLongerFollowsThreadsOfRowsScrolledOff() {
        ChannelListActivity wesList = user(unique("Wes"));
        // A second user list is built directly in the same session, so it can be destroyed on its
        // own later.
        ActivityController<ChannelListActivity> list = Robolectric.buildActivity(ChannelListActivity.class).setup();
        String x = createThread(wesList);
        View xRow = row(list.get(), x), wesXRow = row(wesList, x);
        // Threads are added until X's row is detached from the RecyclerView. The row is still held
        // aside and still bound to X.
        while (xRow.getParent() != null) {
            createThread(list.get()); // X scrolls off; its row is kept aside, still showing X
        }
        // With the list destroyed, the detached row must stop following X, so Wes joining X below
        // must not change it.
        list.destroy();
        wesXRow.performClick();
        TestSupport.start(wesList, ChatActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1 user", shown(wesXRow, R.id.tv__total_users));
        assertEquals("0 users", shown(xRow, R.id.tv__total_users));
    }

    @Test
    public void usersShareAThreadSeeEachOthersMessagesPhotosAndTyping() throws Exception {
        String ann = unique("Ann");
        ChannelListActivity annList = user(ann);
        // The header is tapped with an empty name field, and the channel count must not change.
        int channels = ((RecyclerView) annList.findViewById(R.id.rv__channels)).getAdapter().getItemCount();
        header(annList).findViewById(R.id.btn__add_thread).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(channels, ((RecyclerView) annList.findViewById(R.id.rv__channels)).getAdapter().getItemCount());

        String thread = createThread(annList);
        // A new thread starts with no members, and joining it makes the count "1 user".
        assertEquals("0 users", members(annList, thread));
        ChatActivity annChat = join(annList, thread, ChatActivity.class);
        idleUntil("one member", () -> members(annList, thread).equals("1 user"));
        send(annChat, "hello");
        sendPhoto(annChat);
        // Ann's own rows carry no sender prefix. The photo row counts only once its bitmap has
        // loaded.
        idleUntil("Ann's rows", () -> rows(annChat).equals(List.of("hello", "[photo]")));

        ChatActivity bobChat = join(user(unique("Bob")), thread, ChatActivity.class);
        // Bob joins later and must get the existing history, with each row prefixed by Ann's name.
        idleUntil("Bob's rows", () -> rows(bobChat).equals(List.of(ann + ": hello", ann + ": [photo]")));

        type(annChat, "a");
        // One typed character is enough for Bob to see a typing row after the two messages.
        idleUntil("Bob sees Ann typing", () -> rows(bobChat).size() == 3 && rows(bobChat).get(2).equals("typing"));
        // Clearing Ann's text must remove her indicator. Bob then types, and his own typing is
        // never shown to him, so his list stays at two rows.
        type(annChat, "");
        type(bobChat, "b");
        idleUntil("Ann sees Bob typing, Bob no one", () -> rows(annChat).size() == 3 && rows(annChat).get(2).equals("typing")
                && rows(bobChat).size() == 2);
    }

    @Test
    public void adminReadsUnreadThreadDeletesMessageForAllAndChannelClosingItsChats() {
        String uma = unique("Uma");
        ChannelListActivity userList = user(uma);
        String thread = createThread(userList);
        String other = createThread(userList);
        // Uma joins a second thread first, so the end of the test can check that deleting one
        // channel leaves chats on other channels open.
        ChatActivity otherChat = join(userList, other, ChatActivity.class);
        ChatActivity umaChat = join(userList, thread, ChatActivity.class);
        send(umaChat, "first");
        send(umaChat, "second");

        AdminChannelListActivity adminList = admin(unique("Admin"));
        // Messages from a user mark the thread unread in the admin list, and opening it as admin
        // clears the mark.
        idleUntil("unread mark", () -> row(adminList, thread).findViewById(R.id.ll_unread_container).getVisibility() == View.VISIBLE);
        AdminChatActivity adminChat = join(adminList, thread, AdminChatActivity.class);
        idleUntil("read", () -> row(adminList, thread).findViewById(R.id.ll_unread_container).getVisibility() == View.GONE);

        idleUntil("admin's rows", () -> rows(adminChat).size() == 2);
        View first = ((RecyclerView) adminChat.findViewById(R.id.rv__messages)).getChildAt(0);
        // Tapping a message asks for confirmation, and confirm() deletes it.
        first.performClick();
        confirm();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same row is tapped again while it is being removed, and the test still expects a
        // single clean deletion on both screens.
        first.performClick(); // tapped again as it goes
        idleUntil("first message gone for both", () -> rows(umaChat).equals(List.of("second"))
                && rows(adminChat).equals(List.of(uma + ": second")));

        // Deleting the channel from its row, once confirmed, must remove the row and finish every
        // chat open on that channel.
        row(adminList, thread).findViewById(R.id.ib__delete).performClick();
        confirm();
        idleUntil("channel gone, its chats closed", () -> find(adminList, thread) == null && umaChat.isFinishing() && adminChat.isFinishing());
        assertFalse(otherChat.isFinishing());
    }

    @Test
    public void tokensAndPushesReachTheBackendWithApiHelpersFields() {
        // The token arrives before sign-in. The backend must still receive it once the user joins
        // a chat.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("user-token");
        String ula = unique("Ula");
        ChannelListActivity userList = user(ula);
        String thread = createThread(userList);
        ChatActivity ulaChat = join(userList, thread, ChatActivity.class);
        idleUntil("user token", () -> !backend.chatToken("user-token").isEmpty());
        String channelId = PrefUtils.getUserChannelId();
        // A user's registration carries isAdmin "0" and the channel id the app saved for that
        // user.
        assertEquals(Map.of("deviceToken", "user-token", "deviceOS", "Android", "isAdmin", "0", "channelId", channelId),
                backend.chatToken("user-token"));

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("admin-token");
        String ada = unique("Ada");
        AdminChannelListActivity adminList = admin(ada);
        idleUntil("admin token", () -> !backend.chatToken("admin-token").isEmpty());
        // An admin's registration carries isAdmin "1" and no channelId.
        assertEquals(Map.of("deviceToken", "admin-token", "deviceOS", "Android", "isAdmin", "1"), backend.chatToken("admin-token"));

        send(ulaChat, "help");
        // A user's message is pushed to the admin token, with the user's name and isFromAdmin "0".
        idleUntil("push to the admin", () -> backend.pushes().contains(Map.of("channelId", channelId, "userName", ula, "isFromAdmin", "0", "to", "admin-token")));
        send(join(adminList, thread, AdminChatActivity.class), "hi");
        // The admin's reply is pushed to the user token, with the admin's name and isFromAdmin
        // "1".
        idleUntil("push to the user", () -> backend.pushes().contains(Map.of("channelId", channelId, "userName", ada, "isFromAdmin", "1", "to", "user-token")));
    }
}
