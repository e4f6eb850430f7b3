/*
 * Runs the chat entry screen: it reads a nickname, signs in anonymously with Firebase and opens
 * the user or admin channel list. Two live queries on the users node feed the header with a user
 * count and the names of the 25 most recently seen users. Both sign-in paths store the nickname in
 * preferences, and saveUserInfo writes it to users/<uid> before goToChannelList starts the next
 * screen. If a Firebase user already exists and the nickname is unchanged, sign-in and the write
 * are skipped. The listeners added in onCreate are removed in onDestroy.
 */
package com.galdevan.ihp.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.galdevan.ihp.BuildConfig;
import com.galdevan.ihp.R;
import com.galdevan.ihp.chat.module.admin.channels.AdminChannelListActivity;
import com.galdevan.ihp.chat.module.users.channels.ChannelListActivity;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.AppUtils;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.helper.UiUtils;
import com.galdevan.ihp.view.base.BaseActivity;
import com.galdevan.loyalitycard.chat.helper.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ChatSupportActivity extends BaseActivity {

    ImageView btnBack;
    EditText edName;
    TextView tvTotalOnline;
    TextView tvName;
    ViewGroup vOnlineContainer;
    Button btnAdminManager;
    Button btnChatting;
    private MaterialDialog mLoadingDialog;

    private static String TAG = "ChatSupportActivity";

    private Query mOnlineCounterQuery;
    /**
     * Fires on every change under the users node and shows the child count. For example, three
     * user entries give total_users_online formatted with 3. The first event also reveals the
     * online container.
     */
    private ValueEventListener mOnlineCounterListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (vOnlineContainer.getVisibility() != View.VISIBLE) {
                vOnlineContainer.setVisibility(View.VISIBLE);
            }
            // The count covers every child of the node, whatever its "online" field holds.
            long totalOnlines = dataSnapshot.getChildrenCount();
            tvTotalOnline.setText(getString(R.string.total_users_online, totalOnlines));
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private Query mOnlineNamesQuery;
    /**
     * Rebuilds the name list from the latest-25 query on each change. Snapshot children come in
     * ascending lastSeen order, so the most recent user is last.
     */
    private ValueEventListener mOnlineNamesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (vOnlineContainer.getVisibility() != View.VISIBLE) {
                vOnlineContainer.setVisibility(View.VISIBLE);
            }
            List<String> namesList = new ArrayList<>();
            for (DataSnapshot user : dataSnapshot.getChildren()) {
                // A "name" value that is not a String makes this cast throw ClassCastException.
                String name = (String) user.child("name").getValue();
                // Missing or empty names are skipped, so names "A", null and "B" render as "A, B".
                if (!TextUtils.isEmpty(name)) {
                    namesList.add(name);
                }
            }
            String text = AppUtils.strJoin(namesList, ", ");
            tvName.setText(text);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlogin);

        edName = findViewById(R.id.ed__name);
        tvTotalOnline = findViewById(R.id.tv__total_online);
        tvName = findViewById(R.id.tv__name);
        vOnlineContainer = findViewById(R.id.ll__online_container);
        btnAdminManager = findViewById(R.id.btn__admin_manager);
        btnChatting = findViewById(R.id.btn__chatting);
        btnBack = findViewById(R.id.btnBack);
        // findViewById returns null when the layout has no view with this id, so the listener is
        // only set when the view exists.
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }

        setupClickListeners();

        // Only debug builds prefill the nickname from preferences.
        if (BuildConfig.DEBUG) {
            edName.setText(PrefsUtils.getName(this));
        }
        if (!SessionManager.getInstance(this).getAdminStatus()) {
            // INVISIBLE hides the button but keeps its space in the layout.
            btnAdminManager.setVisibility(View.INVISIBLE);
        }

        // Query on the whole users node with no filter, used for the total count.
        mOnlineCounterQuery = FirebaseHelper.getUsersRef();
        // Listen for changes to users who are online
        mOnlineCounterQuery.addValueEventListener(mOnlineCounterListener);

        // Ordering by lastSeen and taking the last 25 keeps the users with the largest lastSeen
        // values. saveUserInfo refreshes that value.
        mOnlineNamesQuery = FirebaseHelper.getUsersRef().orderByChild("lastSeen").limitToLast(25);
        mOnlineNamesQuery.addValueEventListener(mOnlineNamesListener);
    }

    private void setupClickListeners() {

        btnAdminManager.setOnClickListener(view -> startAdminManager());

        btnChatting.setOnClickListener(view -> startChatting());
    }

    /**
     * Start chatting
     */
    public void startChatting() {
        Log.i(TAG, "Starting chat");
        // The name is trimmed, so an all-space entry counts as empty and is rejected.
        String name = edName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            new MaterialDialog.Builder(this)
                    .content(R.string.username_invalid)
                    .positiveText(R.string.ok)
                    .show();
            return;
        }
        // Check if it is already logged in and the nickname the user inserted
        // is the same as the previous one
        if (FirebaseAuth.getInstance().getCurrentUser() != null
                && name.equals(PrefsUtils.getName(this))) {
            goToChannelList(false);
            return;
        }
        // Kept in a field so dismissLoadingDialog can close it from the sign-in callback or from
        // saveUserInfo.
        mLoadingDialog = new MaterialDialog.Builder(this)
                .content("Processing..")
                .progress(true, 0)
                .show();
        // Stored before sign-in, so the name stays saved even if sign-in fails. saveUserInfo reads
        // it back from preferences.
        PrefsUtils.setName(this, name);
        // Sign in anonymously; only the nickname is kept locally
        FirebaseAuth.getInstance()
                .signInAnonymously()
                .addOnCompleteListener(task -> {
                    Log.d(TAG, "SignInAnonymously completed");
                    // The activity may be closing by the time sign-in completes, so no dialog or
                    // navigation is started then.
                    if (isFinishing()) {
                        Log.d(TAG, "is finishing");
                        return;
                    }
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Preparing to save user");
                        saveUserInfo(false);
                    } else {
                        // The complete listener also runs for a failed task, so the dialog here
                        // covers failures. The separate failure listener only logs.
                        Log.w(TAG, "Task failed");
                        dismissLoadingDialog();
                        new MaterialDialog.Builder(this)
                                .content(R.string.sign_in_error)
                                .positiveText(R.string.ok)
                                .show();
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, e.getMessage()));

    }

    /**
     * Start Admin manager
     */
    public void startAdminManager() {
        Log.i(TAG, "Starting Admin Manager");
        String name = edName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            new MaterialDialog.Builder(this)
                    .content(R.string.username_invalid)
                    .positiveText(R.string.ok)
                    .show();

            return;
        }
        // Only the admin path hides the keyboard and drops focus from the name field.
        UiUtils.hideInputMethod(this);
        edName.clearFocus();
        // Check if it is already logged in and the nickname the user inserted
        // is the same as the previous one
        if (FirebaseAuth.getInstance().getCurrentUser() != null
                && name.equals(PrefsUtils.getName(this))) {
            goToChannelList(true);
            return;
        }
        mLoadingDialog = new MaterialDialog.Builder(this)
                .content("Processing..")
                .progress(true, 0)
                .show();
        // Sign in anonymously; only the nickname is kept locally
        FirebaseAuth.getInstance()
                .signInAnonymously()
                .addOnCompleteListener(task -> {
                    if (isFinishing()) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        // Unlike startChatting, this path stores the nickname only after sign-in
                        // succeeds.
                        PrefsUtils.setName(this, name);
                        saveUserInfo(true);
                    } else {
                        dismissLoadingDialog();
                        new MaterialDialog.Builder(this)
                                .content(R.string.sign_in_error)
                                .positiveText(R.string.ok)
                                .show();
                    }
                });

    }

    private void dismissLoadingDialog() {
        // mLoadingDialog stays null until a sign-in has started, and it may already be dismissed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Merges name, online=true and lastSeen into users/<uid>. updateChildren leaves other fields
     * of that node untouched. Navigation follows without waiting for the write to finish. Without
     * a current user it only closes the dialog and stays on this screen.
     */
    public void saveUserInfo(final boolean forAdmin) {
        Timber.tag(TAG).i("Saving user info");
        FirebaseUser localUser = FirebaseAuth.getInstance().getCurrentUser();
        if (localUser == null) {
            dismissLoadingDialog();
            return;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("name", PrefsUtils.getName(this));
        result.put("online", true);
        // The server substitutes its own time for this placeholder. That value is what the
        // latest-25 names query orders by.
        result.put("lastSeen", ServerValue.TIMESTAMP);
        FirebaseHelper.getUsersRef()
                .child(localUser.getUid())
                .updateChildren(result);
        dismissLoadingDialog();
        goToChannelList(forAdmin);
    }

    public void goToChannelList(final boolean forAdmin) {
        // Posted to the UI thread and skipped once the activity is finishing. This activity is not
        // finished, so back navigation returns here.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(this,
                    forAdmin
                            ? AdminChannelListActivity.class
                            : ChannelListActivity.class);
            startActivity(intent);
        });
    }


    @Override
    protected void onDestroy() {
        // Detaching both listeners stops Firebase callbacks from updating this activity's views
        // after it is destroyed.
        if (mOnlineCounterQuery != null && mOnlineCounterListener != null) {
            mOnlineCounterQuery.removeEventListener(mOnlineCounterListener);
        }
        if (mOnlineNamesQuery != null && mOnlineNamesListener != null) {
            mOnlineNamesQuery.removeEventListener(mOnlineNamesListener);
        }
        super.onDestroy();
    }


}
