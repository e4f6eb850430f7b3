/*
 * Shows the home menu of buttons, each starting an activity or, for events and updates, opening a
 * fragment in the frame container through openFragment. A back stack listener ties the menu to the
 * fragment stack. While any fragment entry is on the stack the menu is hidden, and when the stack
 * empties the menu returns with the toolbar and its title view.
 */
package com.galdevan.ihp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galdevan.ihp.activities.SelectTestActivity;
import com.galdevan.ihp.chat.ChatSupportActivity;
import com.galdevan.ihp.view.AllMembersActivity;
import com.galdevan.ihp.view.AppWrapperActivity;
import com.galdevan.ihp.view.EventListActivity;
import com.galdevan.ihp.view.EventsFragment;
import com.galdevan.ihp.view.InboxActivity;
import com.galdevan.ihp.view.MyAccountActivity;
import com.galdevan.ihp.view.NotificationFragment;
import com.galdevan.ihp.view.DiscoverySettingActivity;
import com.galdevan.ihp.view.PersonalInfoActivity;
import com.galdevan.ihp.view.login.LoginActivity;
import com.galdevan.ihp.view.login.ResetActivity;

/**
 * The launcher: a button for each top-level screen and the container the app's fragments open in.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is turned off; the title shown is the toolbar_title view, which the
        // listener below makes visible again.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // the menu shows when no fragment is open; the toolbar and its title, which the events and
        // updates screens hide, come back with it
        View menu = findViewById(R.id.menu);
        View title = findViewById(R.id.toolbar_title);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Example: after openFragment(new EventsFragment()) the count is 1 and the menu is
            // GONE; pressing back pops it to 0 and brings back the menu, toolbar and title.
            boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
            menu.setVisibility(home ? View.VISIBLE : View.GONE);
            // Only the home case touches the toolbar, so a fragment that hides it keeps it hidden
            // while it stays on top.
            if (home) {
                toolbar.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btnRewards).setOnClickListener(v -> startActivity(new Intent(this, RewardsActivity.class)));
        // Events and updates open as fragments over this screen rather than as activities, so
        // pressing back returns to the menu here.
        findViewById(R.id.btnEvents).setOnClickListener(v -> openFragment(new EventsFragment()));
        findViewById(R.id.btnUpdates).setOnClickListener(v -> openFragment(new NotificationFragment()));
        findViewById(R.id.btnEventList).setOnClickListener(v -> startActivity(EventListActivity.getCallingIntent(this)));
        findViewById(R.id.btnTestResults).setOnClickListener(v -> startActivity(new Intent(this, SelectTestActivity.class)));
        findViewById(R.id.btnChatSupport).setOnClickListener(v -> startActivity(new Intent(this, ChatSupportActivity.class)));
        findViewById(R.id.btnMyProfile).setOnClickListener(v -> startActivity(new Intent(this, PersonalInfoActivity.class).putExtra("is_contact", false)));
        findViewById(R.id.btnDiscovery).setOnClickListener(v -> startActivity(new Intent(this, DiscoverySettingActivity.class)));
        findViewById(R.id.btnInbox).setOnClickListener(v -> startActivity(new Intent(this, InboxActivity.class)));
        findViewById(R.id.btnMembers).setOnClickListener(v -> startActivity(new Intent(this, AllMembersActivity.class)));
        findViewById(R.id.btnRegister).setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        findViewById(R.id.btnResetPassword).setOnClickListener(v -> startActivity(new Intent(this, ResetActivity.class)));
        findViewById(R.id.btnMyAccount).setOnClickListener(v -> startActivity(new Intent(this, MyAccountActivity.class)));
        findViewById(R.id.btnAppWrapper).setOnClickListener(v -> startActivity(new Intent(this, AppWrapperActivity.class)));
    }

    /**
     * Replaces whatever is in R.id.frame and records the transaction on the back stack with no
     * name. Each call therefore adds one entry, which the back button pops and the listener above
     * reacts to.
     */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .addToBackStack(null)
                .commit();
    }
}
