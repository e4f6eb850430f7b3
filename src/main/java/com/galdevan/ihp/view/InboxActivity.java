/*
 * Shows the user's inbox contacts and lets them open a profile, open a conversation or block a
 * sender. onCreate sets up the list over mInboxList and at once calls getInboxList, which GETs the
 * inbox endpoint and rebuilds mInboxList from the response's "contacts" array. onItemClick records
 * the tapped position in selectedIndex and routes on the clicked view's id. The block path opens a
 * dialog whose confirm button calls blockComment, which POSTs the reason and the user's id and, on
 * success, removes the entry at selectedIndex. Both requests report server-side errors through the
 * response's "error" flag and "message" string.
 */
package com.galdevan.ihp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.Chatmembers;
import com.galdevan.ihp.model.InboxInfo;
import com.galdevan.ihp.utils.CommentDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    SearchView searchView;
    Button BtnChef;
    KProgressHUD progressHUD;
    private FragmentActivity activity;
    JSONArray jsonArray;
    InboxAdapter mAdapter;
    ArrayList<Chatmembers> arrayList;
    private boolean mChefs = false;
    private boolean willLoadContentWhenInit = true;
    private ArrayList<InboxInfo> mInboxList;
    Chatmembers chatmembers;
    private SessionManager session;
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Stays -1 until a row is tapped; blockComment reads it, so onItemClick must set it before the
     * dialog is confirmed.
     */
    private int selectedIndex = -1;

    public boolean isLoadPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        activity = this;
        listView = findViewById(R.id.listView);
        BtnChef = findViewById(R.id.btn_be_chef);
        searchView = findViewById(R.id.search_txt);
        session = new SessionManager(this);
        // Cancellable, so the user can dismiss the spinner while a request is still running.
        progressHUD = new KProgressHUD(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        jsonArray = new JSONArray();
        arrayList = new ArrayList<>();
        mInboxList = new ArrayList<>();
        // The adapter shares the mInboxList instance, so clearing and refilling that list and then
        // calling notifyDataSetChanged updates the rows without replacing the adapter.
        mAdapter = new InboxAdapter(mInboxList, activity);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        getInboxList();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Routes on the id of the view the list reports as clicked: the avatar, the select button,
        // or anything else.
        long itemID = view.getId();

        selectedIndex = i;
        InboxInfo chatInfo = mInboxList.get(i);
        Intent intent = null;
        if (itemID == R.id.avatarImageView) {
            //open personal info
            intent = new Intent(activity, PersonalInfoActivity.class);
        } else if (itemID == R.id.selectButton) {
            //block message
            openBlockDialog();
            // Blocking starts no activity, so the method returns here and never reaches the intent
            // code with a null intent.
            return;
        } else {
            //open conversation
            intent = new Intent(activity, MessageActivity.class);
        }
        // Passes the tapped entry itself to whichever screen was chosen, under the "inboxInfo"
        // key.
        intent.putExtra("inboxInfo", chatInfo);
        startActivity(intent);
        // Applies the custom enter and exit animations to the transition just started.
        activity.overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }
    private void openBlockDialog() {

        CommentDialog dialog = new CommentDialog(activity);
        dialog.show();

        // The dialog is shown first and then configured; the confirm listener sends whatever text
        // was typed, empty text included, and closes the dialog.
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = dialog.valueEditText.getText().toString();
                blockComment(comment);

                dialog.dismiss();
            }
        });
        dialog.imgLogo.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.white_block));
        dialog.txtTitle.setText("BLOCK");
        dialog.valueEditText.setHint("Type in block reason.");
        dialog.confirmButton.setText("BLOCK");
    }
    private void blockComment(String comment) {

        // Uses the entry at the index saved by onItemClick when the dialog was opened.
        InboxInfo commentInfo = mInboxList.get(selectedIndex);

        Map<String, String> params = new HashMap<>();

        params.put("comment", comment);
        // The server identifies the user to block by the entry's userId, sent as a string.
        params.put("blocked_id", String.valueOf(commentInfo.userId));

        progressHUD.show();

        NetworkManager networkManager = new NetworkManager(getApplication(), Request.Method.POST, AppConfig.API_TAG_BLOCK_USER, params);

        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {

            @Override
            public void onResult(JSONObject response) {
                progressHUD.dismiss();

                try {
                    boolean error = response.getBoolean("error");

                    if (!error) {

                        // On success the entry is removed locally and the inbox is not fetched
                        // again.
                        mInboxList.remove(selectedIndex);

                        mAdapter.notifyDataSetChanged();

                    } else {

                        // On a server error the list is left unchanged and the server's message is
                        // shown.
                        String message = response.getString("message");

                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A response missing "error" or "message" lands here; the spinner is already
                    // dismissed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                progressHUD.dismiss();
                Toast.makeText(getApplication(), error, Toast.LENGTH_LONG).show();
            }
        });

    }
    public void getInboxList() {
        Map<String, String> params = new HashMap<>();
        progressHUD.show();

        // GET request with no parameters.
        NetworkManager networkManager = new NetworkManager(InboxActivity.this, Request.Method.GET, AppConfig.API_TAG_INBOX, null);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject response) {
                progressHUD.dismiss();

                // Ends a pull-to-refresh gesture if a refresh frame is set.
                if (mPtrFrame != null)
                    mPtrFrame.refreshComplete();

                try {

                    boolean error = response.getBoolean("error");
                    if (!error) {
                        // Cleared only on success, so an error response keeps the previous entries
                        // on screen.
                        mInboxList.clear();

                        JSONArray contacts = response.getJSONArray("contacts");

                        for (int i = 0; i < contacts.length(); i++) {

                            JSONObject result = contacts.getJSONObject(i);

                            // Each contact object is parsed by the InboxInfo constructor; if one
                            // fails, the JSONException ends the loop and skips
                            // notifyDataSetChanged, leaving the entries added so far.
                            InboxInfo newInfo = new InboxInfo(result);

                            mInboxList.add(newInfo);
                        }

                        mAdapter.notifyDataSetChanged();

                    } else {

                        String message = response.getString("message");

                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // Failure only stops the spinner and refresh indicator; the current list stays as
                // it is and no message is shown.
                progressHUD.dismiss();

                if (mPtrFrame != null)
                    mPtrFrame.refreshComplete();
            }
        });
    }
}
