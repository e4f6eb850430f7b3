/*
 * Lists chat channels live from Firebase. A child listener on the channels node adds each new
 * channel to ChannelsListAdapter and removes deleted ones, while the adapter's callbacks join a
 * channel or create one. Every branch that differs for admins reads forAdmin(), which a subclass
 * overrides. The listener is attached in onCreate and detached in onDestroy.
 */
package com.galdevan.ihp.chat.module.users.channels;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.R;
import com.galdevan.ihp.chat.module.admin.chat.AdminChatActivity;
import com.galdevan.ihp.controll.AppController;
import com.galdevan.ihp.helper.ApiHelper;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.model.ChannelDeletedEvent;
import com.galdevan.ihp.model.firebase.chat_support.Channel;
import com.galdevan.ihp.model.firebase.chat_support.ChannelType;
import com.galdevan.ihp.view.ChatActivity;
import com.galdevan.ihp.view.base.BaseActivity;
import com.galdevan.loyalitycard.chat.helper.PrefsUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * The channels (threads) a signed-in user can join, with a header row to start a new one. The admin
 * list (AdminChannelListActivity) is this screen with forAdmin() set.
 */
public class ChannelListActivity extends BaseActivity implements ChannelsListAdapter.ChannelsListAdapterListener {

    RecyclerView rvChannels;
    private ChannelsListAdapter mAdapter;
    private DatabaseReference mChannelsRef;

    /**
     * Firebase calls onChildAdded once for each existing channel when the listener is attached,
     * and again for each new one, so the list fills without a separate load. Changes and moves are
     * ignored, so an edited channel keeps its old row.
     */
    private final ChildEventListener mChannelsListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Channel channel = dataSnapshot.getValue(Channel.class);
            // The key is not part of the stored value, so it is copied into the channel;
            // delete(key) and the members path rely on it later.
            channel.setId(dataSnapshot.getKey());
            mAdapter.append(channel);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            mAdapter.delete(dataSnapshot.getKey());
            // A chat open on this channel closes
            AppController.getInstance().getBus().post(new ChannelDeletedEvent(dataSnapshot.getKey()));
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Read when the adapter is built and again at each join and create, so an override should
     * always return the same answer.
     */
    protected boolean forAdmin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        rvChannels = findViewById(R.id.rv__channels);
        rvChannels.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChannelsListAdapter(this, forAdmin());
        mAdapter.setListener(this);
        rvChannels.setAdapter(mAdapter);

        mChannelsRef = FirebaseHelper.getChannelsRef();
        mChannelsRef.addChildEventListener(mChannelsListener);

        if (forAdmin()) {
            // Only the admin screen registers its device token here; a user's token is saved per
            // channel in joinChannel.
            ApiHelper.saveAdminToken();
        }
    }

    @Override
    public void joinChannel(Channel channel) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Adds the signed-in user under the channel's members, keyed by uid with the stored name
        // as the value, before the chat opens.
        FirebaseHelper.getMembersRefOfChannel(channel.getId()).child(uid).setValue(PrefsUtils.getName(this));
        if (!forAdmin()) {
            ApiHelper.saveUserToken(channel.getId());
        }
        Intent intent = new Intent(this, forAdmin() ? AdminChatActivity.class : ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHANNEL, channel);
        intent.putExtra(ChatActivity.EXTRA_FOR_ADMIN, forAdmin());
        startActivity(intent);
    }

    @Override
    public void doCreateThread(String threadName) {
        Channel channel = new Channel();
        channel.setName(threadName);
        // Admin threads are created PUBLIC and user threads PRIVATE_ADMIN. push() gives each a new
        // unique key, which onChildAdded then delivers to every open list, this one included.
        channel.setType((forAdmin() ? ChannelType.PUBLIC : ChannelType.PRIVATE_ADMIN).getValue());
        // A user's new thread waits for the admin to read it
        channel.setAdminRead(forAdmin());
        FirebaseHelper.getChannelsRef().push().setValue(channel);
    }

    @Override
    public void doDeleteChannel(Channel channel) {
        // Only the admin deletes channels
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops Firebase from calling into an adapter whose screen is gone.
        mChannelsRef.removeEventListener(mChannelsListener);
        mAdapter.cleanUp(rvChannels);
        super.onDestroy();
    }
}
