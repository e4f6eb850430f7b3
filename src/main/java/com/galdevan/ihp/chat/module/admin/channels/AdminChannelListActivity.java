/*
 * Admin variant of the channel list. forAdmin returns true, channel deletion goes through a yes/no
 * dialog that removes the channel node, and no options menu is created.
 */
package com.galdevan.ihp.chat.module.admin.channels;

import android.os.Bundle;
import android.view.Menu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdevan.ihp.R;
import com.galdevan.ihp.chat.module.users.channels.ChannelListActivity;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.model.firebase.chat_support.Channel;

public class AdminChannelListActivity extends ChannelListActivity {

    @Override
    protected boolean forAdmin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void doDeleteChannel(final Channel channel) {
        // Yes removes channels/<id>, and No just closes the dialog.
        new MaterialDialog.Builder(this)
                .content(R.string.delete_channel_warning)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> FirebaseHelper.getChannelsRef()
                        .child(channel.getId())
                        .removeValue())
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
}
