/*
 * Robolectric tests for registration, password reset, the account screen, member search and
 * messaging, sign-out and the app wrapper, run against a stub backend. Each test starts from a
 * cleared backend and a fresh session, drives screens by clicking through from a new
 * WelcomeActivity, and polls with idleUntil for results that arrive after network calls. Checks
 * then compare what the backend recorded, what the session holds and what the screens show.
 */
package com.galdevan.ihp;

import static com.galdevan.ihp.TestSupport.clickThrough;
import static com.galdevan.ihp.TestSupport.idleUntil;
import static com.galdevan.ihp.TestSupport.start;
import static com.galdevan.ihp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.galdevan.ihp.chat.ChatSupportActivity;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.ApiHelper;
import com.galdevan.ihp.stub.Backend;
import com.galdevan.ihp.view.AllMembersActivity;
import com.galdevan.ihp.view.AppWrapperActivity;
import com.galdevan.ihp.view.InboxActivity;
import com.galdevan.ihp.view.MessageMembersActivity;
import com.galdevan.ihp.view.MyAccountActivity;
import com.galdevan.ihp.view.PersonalInfoActivity;
import com.galdevan.ihp.view.login.LoginActivity;
import com.galdevan.ihp.view.login.ResetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Base address for posting straight to the stub, used to create a user without going through
     * the form.
     */
    private static final String API = "https://service-host.example/api/webservices/";

    private Backend backend;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        backend.clear();
        session = TestSupport.freshSession();
    }

    private static WelcomeActivity welcome() {
        // setup runs the whole start-up lifecycle, so the returned screen is laid out and
        // clickable.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the register form (both boxes ticked, "Dinner Host") and signs up. */
    private static LoginActivity register(String name, String email) {
        // clickThrough clicks the register button and returns the LoginActivity it started.
        LoginActivity login = clickThrough(welcome(), R.id.btnRegister, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.ckAgreeTerms)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.ckAgreePrivacy)).setChecked(true);
        type(login, R.id.txtName, name);
        type(login, R.id.txtPhone, "555 0100");
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, "secret");
        // The confirm box has spaces around the password and registration still succeeds, so the
        // form compares trimmed values.
        type(login, R.id.txtConfirm, " secret ");
        ((Spinner) login.findViewById(R.id.spnUserType)).setSelection(1);
        login.findViewById(R.id.btnSignUp).performClick();
        return login;
    }

    /** The page a web screen the click started loads. */
    private static String pageOpenedBy(Activity from, int viewId) {
        WebViewActivity page = clickThrough(from, viewId, WebViewActivity.class);
        // The web screen's WebView is the first child of the content frame; the shadow reports the
        // last URL passed to loadUrl, so nothing is fetched.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private List<String> pageViews() {
        // Each page view becomes "page email"; with no email it ends in a space, as in "Register
        // ".
        List<String> pages = new ArrayList<>();
        for (Map<String, String> view : backend.records("InsertPageView")) {
            pages.add(view.get("page") + " " + view.get("email"));
        }
        return pages;
    }

    @Test
    public void registerStartsTheSessionForTheStoredUserAndReturnsHome() {
        // A comma in the name checks that it is stored as typed while the profile screen shows it
        // with a space.
        LoginActivity login = register("Ann,Lee", "ann@example.org");
        idleUntil("registered", login::isFinishing);

        int id = session.getUserID();
        assertTrue(id > 0 && session.getLoginStatus() && !session.getAdminStatus());
        // The stored profile holds the four form fields and no password.
        assertEquals(Map.of("name", "Ann,Lee", "phone", "555 0100", "email", "ann@example.org", "account_type", "Dinner Host"),
                backend.profile(id));
        assertEquals(List.of("Ann,Lee", "555 0100", "ann@example.org", "secret", "Dinner Host"), List.of(session.getName(),
                session.getPhone(), session.getEmail(), session.getPassword(), session.getAccountType()));
        // The register page view is recorded without an email.
        idleUntil("page view", () -> pageViews().contains("Register "));
        // the profile screen finds the new user
        PersonalInfoActivity profile = clickThrough(welcome(), R.id.btnMyProfile, PersonalInfoActivity.class);
        // "Ann,Lee" is shown as "Ann Lee".
        idleUntil("profile", () -> "Ann Lee".equals(text(profile, R.id.tvUsername)));
    }

    @Test
    public void registerChecksRefuseInOrderAndSendNothing() {
        LoginActivity login = clickThrough(welcome(), R.id.btnRegister, LoginActivity.class);
        // The spinner starts on the prompt, which the form does not accept as an account type.
        assertEquals("Select account type", ((Spinner) login.findViewById(R.id.spnUserType)).getSelectedItem());
        List<String> toasts = new ArrayList<>();
        // Each run clicks sign-up and keeps the toast; one more field is filled between runs, so
        // each click shows the next check. The phone is never typed, so it is not among the
        // checks.
        Runnable signUp = () -> {
            login.findViewById(R.id.btnSignUp).performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
        };
        signUp.run();
        ((CheckBox) login.findViewById(R.id.ckAgreeTerms)).setChecked(true);
        signUp.run();
        ((CheckBox) login.findViewById(R.id.ckAgreePrivacy)).setChecked(true);
        signUp.run();
        type(login, R.id.txtName, "Bo");
        signUp.run();
        type(login, R.id.txtEmail, "bo@example.org");
        signUp.run();
        type(login, R.id.txtPassword, "one");
        type(login, R.id.txtConfirm, "two");
        signUp.run();
        type(login, R.id.txtConfirm, "one");
        signUp.run();
        assertEquals(List.of("Do you agree to our terms?", "Do you agree to our privacy?", "Please enter your name.",
                "Please enter your email.", "Please enter password.", "Password isn't matched.",
                "Account type isn't selected."), toasts);
        // No request was sent and the form is still open.
        assertTrue(backend.records("register").isEmpty());
        assertFalse(login.isFinishing());

        assertEquals("https://portal.example/api/content/terms.html", pageOpenedBy(login, R.id.tv__terms));
        assertEquals("https://portal.example/api/content/privacy.html", pageOpenedBy(login, R.id.tv_privacy));
    }

    @Test
    public void anEmailRegistersOnceAndAdminAddressesRegisterAsAdmins() {
        // An address on the service's own host registers as an admin.
        LoginActivity admin = register("Ada", "admin@service-host.example");
        idleUntil("registered", admin::isFinishing);
        assertTrue(session.getAdminStatus());
        int id = session.getUserID();

        // The second registration with the same email is refused, and the session keeps the first
        // user.
        LoginActivity again = register("Eve", "admin@service-host.example");
        idleUntil("refusal", () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(id, session.getUserID());
        assertEquals("Ada", session.getName());
    }

    @Test
    public void resetAcceptsRegisteredEmailsOnly() throws Exception {
        // Created directly, so no register page view is recorded, which the last check relies on.
        TestSupport.post(API + "register", Map.of("name", "Cy", "email", "cy@example.org"));
        ResetActivity reset = clickThrough(welcome(), R.id.btnResetPassword, ResetActivity.class);
        // An email of only spaces is refused on the device, and nothing is sent.
        type(reset, R.id.editText, "  ");
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals("Please enter your email!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("reset").isEmpty());

        // An unknown email reaches the server and is refused there, so it becomes reset record 0.
        type(reset, R.id.editText, "nobody@example.org");
        reset.findViewById(R.id.btnReset).performClick();
        idleUntil("refusal", () -> "No account with this email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        // The padded email is trimmed before sending.
        type(reset, R.id.editText, " cy@example.org ");
        reset.findViewById(R.id.btnReset).performClick();
        idleUntil("accepted", reset::isFinishing);
        // Index 1, because the refused request is record 0.
        assertEquals("cy@example.org", backend.records("reset").get(1).get("email"));
        idleUntil("page view", () -> pageViews().equals(List.of("Reset ")));
    }

    @Test
    public void myAccountShowsTheSessionAndOpensItsPages() {
        session.setName("Dee");
        session.setEmail("dee@example.org");
        session.setPassword("pw");
        session.setPhoto("event.png");
        MyAccountActivity account = clickThrough(welcome(), R.id.btnMyAccount, MyAccountActivity.class);
        assertEquals("Dee", text(account, R.id.name));
        assertEquals("dee@example.org", text(account, R.id.email));
        idleUntil("photo", () -> ((ImageView) account.findViewById(R.id.profileIV)).getDrawable() != null);
        assertTrue(backend.records("uploads").contains(Map.of("name", "event.png")));

        // %s takes the page name after "login", and %% leaves "%40", the encoded "@" of the email.
        String login = "https://portal.example/auth/login%s?email=dee%%40example.org&password=pw";
        assertEquals("https://portal.example/clients/delete", pageOpenedBy(account, R.id.txtDeleteAccount));
        assertEquals(String.format(login, "edit"), pageOpenedBy(account, R.id.edit_rel));
        assertEquals(String.format(login, "notif"), pageOpenedBy(account, R.id.notification));
        assertEquals(String.format(login, "location"), pageOpenedBy(account, R.id.seti));
        assertEquals(String.format(login, "myevents"), pageOpenedBy(account, R.id.event));
        assertEquals(String.format(login, "schedule"), pageOpenedBy(account, R.id.schedule));
        account.findViewById(R.id.inbx).performClick();
        assertEquals(InboxActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // Page views arrive after network calls, so the count is polled; exactly six carry the
        // session email.
        idleUntil("page views", () -> pageViews().stream().filter("Preferences dee@example.org"::equals).count() == 6);
        // the page gets the password as typed, reserved characters and all
        session.setPassword("a&b+c#d");
        // getQueryParameter decodes the value, so this equality only holds if the URL
        // percent-encoded these characters instead of letting "&" split the query or "#" start a
        // fragment.
        assertEquals("a&b+c#d", Uri.parse(pageOpenedBy(account, R.id.edit_rel)).getQueryParameter("password"));
    }

    @Test
    public void membersRegisteredInTheAppShowByNameInMembersSearchAndInbox() {
        // Ivy registers last and so holds the session; the members list below shows only the other
        // two.
        for (String[] user : new String[][]{{"Gil Ross", "gil@example.org"}, {"Hal Moe", "hal@example.org"}, {"Ivy", "ivy@example.org"}}) {
            LoginActivity login = register(user[0], user[1]);
            idleUntil("registered " + user[0], login::isFinishing);
        }
        AllMembersActivity members = clickThrough(welcome(), R.id.btnMembers, AllMembersActivity.class);
        ListView list = members.findViewById(R.id.listView);
        idleUntil("both members", () -> list.getChildCount() == 2);
        assertEquals(List.of("Gil Ross", "Hal Moe"), List.of(name(list.getChildAt(0)), name(list.getChildAt(1))));
        ((SearchView) members.findViewById(R.id.search_txt)).setQuery("ros", false);
        // Both counts are awaited, since the adapter filters before the list lays out its rows.
        idleUntil("one found", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Gil Ross", name(list.getChildAt(0)));

        list.getChildAt(0).findViewById(R.id.btnSendMessage).performClick();
        // start builds the screen from the intent the button started, with the member list and
        // position as extras.
        MessageMembersActivity chat = start(members, MessageMembersActivity.class);
        type(chat, R.id.txtMessage, "Hi Gil");
        chat.findViewById(R.id.btnSend).performClick();
        // The POST answer replaces the list with the conversation, which holds the one message
        // sent.
        idleUntil("message sent", () -> ((ListView) chat.findViewById(R.id.listMessages)).getChildCount() == 1);
        InboxActivity inbox = clickThrough(welcome(), R.id.btnInbox, InboxActivity.class);
        ListView contacts = inbox.findViewById(R.id.listView);
        // Ivy's inbox now lists Gil as a contact.
        idleUntil("contact", () -> contacts.getChildCount() == 1);
        assertEquals("Gil Ross", name(contacts.getChildAt(0)));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void signOutClearsTheSessionAndDropsAnAdminsToken() {
        // Gives the service a device token and saves it as the admin token, then waits until the
        // backend holds it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("admin-token");
        ApiHelper.saveAdminToken();
        idleUntil("admin token", () -> !backend.chatToken("admin-token").isEmpty());
        // Counted before the sign-outs, to compare with the count after them.
        long volleyThreads = volleyThreads();
        for (boolean admin : new boolean[]{false, true}) {
            session.setAdminStatus(admin);
            session.setLoginStatus(true);
            session.setUserID(5);
            session.setAPIKey("key-5");
            session.setEmail("fay@example.org");
            MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
            account.findViewById(R.id.txtSignOut).performClick();
            Intent home = shadowOf(account).getNextStartedActivity();
            assertEquals(WelcomeActivity.class.getName(), home.getComponent().getClassName());
            // CLEAR_TASK makes the welcome screen the only one left, so back cannot return to the
            // account.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // Sign-out resets login status, user id, API key and email.
            assertEquals(List.of(false, 0, "", ""), List.of(session.getLoginStatus(), session.getUserID(),
                    session.getAPIKey(), session.getEmail()));
            if (admin) {
                // An admin's sign-out deletes the admin token, and chat support then hides the
                // admin manager button.
                idleUntil("admin token deleted", () -> backend.chatToken("admin-token").isEmpty());
                ChatSupportActivity chat = clickThrough(welcome(), R.id.btnChatSupport, ChatSupportActivity.class);
                assertEquals(View.INVISIBLE, chat.findViewById(R.id.btn__admin_manager).getVisibility());
            } else {
                // A non-admin's sign-out sends no token deletion.
                assertTrue(backend.records("apiDeleteAdminDeviceToken.php").isEmpty());
            }
        }
        // the calls share one request queue: its dispatcher threads are started once
        assertEquals(volleyThreads, volleyThreads());
    }

    private static long volleyThreads() {
        // Counts live threads of Volley's NetworkDispatcher class.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void appWrapperViewsTheSavedAddressElseTheTypedOne() {
        AppWrapperActivity wrapper = clickThrough(welcome(), R.id.btnAppWrapper, AppWrapperActivity.class);
        type(wrapper, R.id.editURL, "http://shop.example.org");
        assertEquals("http://shop.example.org", pageOpenedBy(wrapper, R.id.btnView));
        type(wrapper, R.id.editURL, "shop.example.org");
        assertEquals("https://shop.example.org", pageOpenedBy(wrapper, R.id.btnView));
        // After saving, the saved address is opened whatever is typed, until a new one is saved.
        wrapper.findViewById(R.id.btnSave).performClick();
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
        type(wrapper, R.id.editURL, "other.example.org");
        assertEquals("https://shop.example.org", pageOpenedBy(wrapper, R.id.btnView));
        // Learn more opens a fixed page whatever is typed.
        assertEquals("https://wrapper.example/push/sample/appwrapr.html", pageOpenedBy(wrapper, R.id.btnLearnMore));
        // a new screen reads the saved address
        AppWrapperActivity later = Robolectric.buildActivity(AppWrapperActivity.class).setup().get();
        assertEquals("https://shop.example.org", pageOpenedBy(later, R.id.btnView));
        // Saving again replaces the stored address.
        type(later, R.id.editURL, "https://new.example.org");
        later.findViewById(R.id.btnSave).performClick();
        assertEquals("https://new.example.org", pageOpenedBy(later, R.id.btnView));
    }
}
