/*
 * Shows the conversation with the contact passed in the serializable "inboxInfo" extra and sends
 * new messages to it. onCreate builds an adapter over mMessages, wires the send button and then
 * loads the conversation with a GET. Sending posts the trimmed text through the same call method.
 * Both requests go to the messages tag followed by the contact's user id. Each answer without an
 * error replaces mMessages with its "messages" array. BaseActivity's progress HUD is shown at the
 * start of every call and hidden in both callbacks.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.model.InboxInfo;
import com.galdevan.ihp.view.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The conversation with the "inboxInfo" contact: the messages between the two users, and a box
 * that sends one. Both calls answer the whole conversation, which replaces the list.
 */
public class MessageActivity extends BaseActivity {
    private InboxInfo mInboxInfo;
    /**
     * The adapter holds this same list, so call clears and refills it in place instead of
     * assigning a new one.
     */
    private final ArrayList<JSONObject> mMessages = new ArrayList<>();
    private ArrayAdapter<JSONObject> mAdapter;
    private EditText txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The extra must be present: its name is used at once and its userId in every call.
        mInboxInfo = (InboxInfo) getIntent().getSerializableExtra("inboxInfo");
        setTitle(mInboxInfo.name);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The default ArrayAdapter row needs the layout's root to be a TextView, which the cast
        // below relies on; the text super sets from toString is overwritten with the "message"
        // field.
        mAdapter = new ArrayAdapter<JSONObject>(this, R.layout.list_adapter_message, mMessages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                JSONObject message = getItem(position);
                row.setText(message.optString("message"));
                // own messages on the right
                row.setGravity(message.optInt("from") == 1 ? Gravity.END : Gravity.START);
                return row;
            }
        };
        ((ListView) findViewById(R.id.listMessages)).setAdapter(mAdapter);

        txtMessage = findViewById(R.id.txtMessage);
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty and sends nothing.
                String text = txtMessage.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("message", text);
                call(Request.Method.POST, params);
            }
        });

        // The first load carries no parameters and fills the list with the whole conversation.
        call(Request.Method.GET, null);
    }

    private void call(final int method, Map<String, String> params) {
        showHud();
        // With userId 42 the tag is API_TAG_MESSAGES followed by "/42"; GET and POST share it and
        // differ only by method and params.
        String tag = String.format("%s/%d", AppConfig.API_TAG_MESSAGES, mInboxInfo.userId);
        NetworkManager networkManager = new NetworkManager(this, method, tag, params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                hideHud();
                try {
                    // getBoolean throws when "error" is missing; the catch below then logs it and
                    // the list stays as it was, with the HUD already hidden.
                    if (result.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray messages = result.getJSONArray("messages");
                    // The answer holds the whole conversation, so the old rows are dropped rather
                    // than appended to.
                    mMessages.clear();
                    for (int i = 0; i < messages.length(); i++) {
                        mMessages.add(messages.getJSONObject(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    // The box is emptied only after a send the server accepted, so a refused or
                    // failed send keeps the typed text.
                    if (method == Request.Method.POST) {
                        txtMessage.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                hideHud();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
