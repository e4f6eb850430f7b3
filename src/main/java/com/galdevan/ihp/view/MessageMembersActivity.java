package com.galdevan.ihp.view;

import android.os.Bundle;

import com.galdevan.ihp.model.Chatmembers;
import com.galdevan.ihp.model.InboxInfo;

import java.util.ArrayList;

/**
 * The conversation with member "pos" of the "data" member list: MessageActivity with that member
 * as its contact.
 */
public class MessageMembersActivity extends MessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<Chatmembers> data = getIntent().getParcelableArrayListExtra("data");
        Chatmembers member = data.get(getIntent().getIntExtra("pos", 0));
        InboxInfo contact = new InboxInfo();
        contact.userId = Integer.parseInt(member.getUserid());
        contact.name = member.getName();
        getIntent().putExtra("inboxInfo", contact);
        super.onCreate(savedInstanceState);
    }
}
