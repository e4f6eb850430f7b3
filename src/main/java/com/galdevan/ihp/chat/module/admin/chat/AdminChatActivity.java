/*
 * Admin view of one chat channel. Each start marks the channel as read by the admin, and tapping a
 * message asks before deleting it from the database. The screen also closes itself when it
 * receives an event saying its own channel was deleted.
 */
package com.galdevan.ihp.chat.module.admin.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.galdevan.ihp.ChatAdapter;
import com.galdevan.ihp.R;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.model.ChannelDeletedEvent;
import com.galdevan.ihp.model.firebase.chat_support.Message;
import com.galdevan.ihp.view.ChatActivity;

public class AdminChatActivity extends ChatActivity implements ChatAdapter.ChatAdapterListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity so message taps in the adapter reach onMessageClicked.
        mChatAdapter.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, setting the channel's admin-read flag to true.
        // AdminChannelViewHolder listens to this flag to hide its unread marker.
        FirebaseHelper.getAdminReadRefOfChannel(mChannel.getId()).setValue(true);
    }

    @Override
    public void onMessageClicked(final Message message) {
        // Deletion runs only from the dialog's Yes button.
        new MaterialDialog.Builder(this)
                .content(R.string.delete_message_warning)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        doDeleteMessage(message);
                    }
                }).show();
    }

    public void doDeleteMessage(Message message) {
        // Removes messages/<channelId>/<messageId>, using the channel id stored on the message
        // itself.
        FirebaseHelper.getMessagesRef(message.getChannelId()).child(message.getId()).removeValue();
    }

    @Subscribe
    @Override
    public void handleChannelDeleted(ChannelDeletedEvent event) {
        // The activity finishes only when the event carries a non-empty id equal to this channel's
        // id. Events for other channels are ignored.
        if (!TextUtils.isEmpty(event.getChannelId()) && mChannel.getId().equals(event.getChannelId())) {
            finish();
        }
    }
}
