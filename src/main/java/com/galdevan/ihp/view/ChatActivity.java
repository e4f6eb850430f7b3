/*
 * Runs one chat channel over the Firebase Realtime Database: a child listener on the channel's
 * messages feeds ChatAdapter, and a value listener on its "typing" node toggles the adapter's
 * typing row. Sending writes a Message under a freshly pushed key, then notifies the other side,
 * the admin or the user depending on the for_admin extra. A photo is first written as a
 * placeholder message, then uploaded to storage, and the finished upload's path triggers a changed
 * event that updates the row. Both listeners are added in onCreate and removed in onDestroy; bus
 * registration follows onStart and onStop.
 */
package com.galdevan.ihp.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.ChatAdapter;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppController;
import com.galdevan.ihp.helper.ApiHelper;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.model.ChannelDeletedEvent;
import com.galdevan.ihp.model.firebase.chat_support.Channel;
import com.galdevan.ihp.model.firebase.chat_support.Message;
import com.galdevan.ihp.view.base.BaseActivity;
import com.galdevan.loyalitycard.chat.helper.PrefsUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A channel's chat: its messages as they are added, changed and removed, sending text and photos,
 * and who else is typing. The channel comes in the starting intent.
 */
public class ChatActivity extends BaseActivity {

    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_FOR_ADMIN = "for_admin";
    private static final String TAG = "ChatActivity";
    private static final int REQUEST_PHOTO = 1;
    private static final String PHOTO_NOT_SET = "NOTSET";

    protected ChatAdapter mChatAdapter;
    protected Channel mChannel;

    RecyclerView rvMessages;
    EditText edMessage;
    private String mUserId;
    private String mUserName;
    private boolean mForAdmin;
    /**
     * Last typing state written for this user, so a write happens only when it flips.
     */
    private boolean mTyping;
    private DatabaseReference mMessagesRef;
    private DatabaseReference mTypingRef;

    private final ChildEventListener mMessagesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            // Each added message, including those already stored when the listener attaches, is
            // appended and the list scrolls to the newest one.
            mChatAdapter.append(toMessage(dataSnapshot));
            rvMessages.scrollToPosition(mChatAdapter.getItemCount() - 1);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            // Fires when a stored message changes, such as a photo message's photoURL going from
            // the placeholder to its storage path.
            mChatAdapter.updateMessage(toMessage(dataSnapshot));
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // Removal is matched by key, which is the message id that toMessage sets.
            mChatAdapter.delete(dataSnapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    // Members marked typing other than this user show the typing row
    private final ValueEventListener mTypingListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            boolean othersTyping = false;
            for (DataSnapshot member : dataSnapshot.getChildren()) {
                // An OR over the typing members: with children {me, other} the result is true,
                // with only {me} or none it is false.
                othersTyping |= !member.getKey().equals(mUserId);
            }
            mChatAdapter.setHasUserTyping(othersTyping);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // The caller must put the Channel under EXTRA_CHANNEL; mChannel is used below with no null
        // check.
        mChannel = (Channel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
        mForAdmin = getIntent().getBooleanExtra(EXTRA_FOR_ADMIN, false);
        setTitle(mChannel.getName());
        // A signed-in user is assumed; getCurrentUser is not checked for null.
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mUserName = PrefsUtils.getName(this);

        mChatAdapter = new ChatAdapter(this, mUserId, FirebaseStorage.getInstance().getReference());
        rvMessages = findViewById(R.id.rv__messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short chat anchored at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        rvMessages.setAdapter(mChatAdapter);

        edMessage = findViewById(R.id.ed__message);
        edMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text marks this user typing; clearing the box, as sendText does,
                // removes the mark.
                setTyping(s.length() > 0);
            }
        });
        findViewById(R.id.btn__send).setOnClickListener(v -> sendText());
        findViewById(R.id.btn__photo).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO);
        });

        mMessagesRef = FirebaseHelper.getMessagesRef(mChannel.getId());
        mMessagesRef.addChildEventListener(mMessagesListener);
        mTypingRef = FirebaseHelper.getChannelRef(mChannel.getId()).child("typing");
        mTypingRef.addValueEventListener(mTypingListener);
    }

    private Message toMessage(DataSnapshot dataSnapshot) {
        Message message = dataSnapshot.getValue(Message.class);
        // getValue fills the stored fields, and the id comes from the snapshot key because that is
        // the key the message is stored under.
        message.setId(dataSnapshot.getKey());
        return message;
    }

    private void setTyping(boolean typing) {
        if (typing == mTyping) {
            return;
        }
        mTyping = typing;
        if (typing) {
            // This user's child under typing is true while typing and deleted otherwise, so the
            // typing listener only ever sees typing members.
            mTypingRef.child(mUserId).setValue(true);
        } else {
            mTypingRef.child(mUserId).removeValue();
        }
    }

    private Message newMessage() {
        Message message = new Message();
        // push().getKey() makes a unique key locally without writing anything, so the message
        // carries its own id before it is stored under it.
        message.setId(mMessagesRef.push().getKey());
        message.setChannelId(mChannel.getId());
        message.setSenderId(mUserId);
        message.setSenderName(mUserName);
        return message;
    }

    private void sendText() {
        // The text is trimmed, so whitespace-only input sends nothing.
        String text = edMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = newMessage();
        message.setText(text);
        mMessagesRef.child(message.getId()).setValue(message);
        edMessage.setText("");
        notifyOtherSide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        byte[] photo;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies up
            // to 8192 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            photo = out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Could not read the photo", e);
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are decoded and no bitmap is allocated; if the bytes are not a
        // decodable image, outWidth and outHeight are -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(photo, 0, photo.length, bounds);

        // The message shows a placeholder until the upload finishes and sets its path
        Message message = newMessage();
        message.setPhotoURL(PHOTO_NOT_SET);
        message.setPhotoWidth(bounds.outWidth);
        message.setPhotoHeight(bounds.outHeight);
        DatabaseReference messageRef = mMessagesRef.child(message.getId());
        messageRef.setValue(message);
        // For example, channel c1 and message m1 give chat_photos/c1/m1, one stored object per
        // message.
        String path = "chat_photos/" + mChannel.getId() + "/" + message.getId();
        FirebaseStorage.getInstance().getReference().child(path).putBytes(photo)
                .addOnSuccessListener(taskSnapshot -> messageRef.child("photoURL").setValue(path));
        notifyOtherSide();
    }

    private void notifyOtherSide() {
        // The admin side pushes to the channel's user; the user side first marks the channel
        // unread for the admin by setting adminRead to false, then pushes to the admin.
        if (mForAdmin) {
            ApiHelper.pushToUser(mChannel.getId(), mUserName);
        } else {
            FirebaseHelper.getAdminReadRefOfChannel(mChannel.getId()).setValue(false);
            ApiHelper.pushToAdmin(mChannel.getId(), mUserName);
        }
    }

    @Subscribe
    public void handleChannelDeleted(ChannelDeletedEvent event) {
        // Deletion events for other channels are ignored.
        if (mChannel.getId().equals(event.getChannelId())) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        AppController.getInstance().getBus().unregister(this);
        // Clears this user's typing mark once the screen is no longer showing.
        setTyping(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listeners added in onCreate so they stop calling into the finished
        // activity.
        mMessagesRef.removeEventListener(mMessagesListener);
        mTypingRef.removeEventListener(mTypingListener);
        super.onDestroy();
    }
}
