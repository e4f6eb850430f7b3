/*
 * Binds each InboxInfo in the list it is given to a row inflated from list_adapter_inbox, reusing
 * a recycled row when the ListView offers one. The avatar is loaded with Glide from the download
 * URL, or set to the placeholder when no image name is present. Taps on the avatar and the select
 * button are sent on as item clicks of the parent ListView, so the host handles every row action
 * in one listener and tells them apart by the view it receives. The list is kept by reference, so
 * the owner changes it and then calls notifyDataSetChanged.
 */
package com.galdevan.ihp.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.model.InboxInfo;

import java.util.ArrayList;

/**
 * A row per inbox contact: avatar, name, latest message, its time and an online mark. Taps on the
 * avatar and the block button reach the list's item click listener with that view.
 */
public class InboxAdapter extends BaseAdapter {
    /**
     * Not copied: getCount and getView read the owner's list directly, so a change the owner makes
     * appears after a data-set notification.
     */
    private final ArrayList<InboxInfo> mInboxList;
    private final FragmentActivity mActivity;

    public InboxAdapter(ArrayList<InboxInfo> inboxList, FragmentActivity activity) {
        mInboxList = inboxList;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mInboxList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInboxList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the contact when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row keeps its old content, so every view below is set again for this contact.
        View row = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.list_adapter_inbox, parent, false);
        InboxInfo info = mInboxList.get(position);
        ImageView avatar = row.findViewById(R.id.avatarImageView);
        // Both branches set the avatar; without the else, a recycled row would keep the previous
        // contact's picture.
        if (!TextUtils.isEmpty(info.profileImage)) {
            Glide.with(mActivity).load(AppConfig.downloadUrl(info.profileImage))
                    .placeholder(R.drawable.gallery_place_holder).dontAnimate().into(avatar);
        } else {
            avatar.setImageResource(R.drawable.gallery_place_holder);
        }
        ((TextView) row.findViewById(R.id.txtName)).setText(info.name);
        ((TextView) row.findViewById(R.id.txtMessage)).setText(info.latestMessage);
        ((TextView) row.findViewById(R.id.txtTime)).setText(info.time);
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout doesn't move with
        // online state.
        row.findViewById(R.id.imgOnline).setVisibility(info.isOnline ? View.VISIBLE : View.INVISIBLE);

        // The listener is built on every bind so that it captures this position; on a recycled row
        // it replaces the one bound to the old position. The cast means this adapter only works
        // inside a ListView, and the id passed is the position, matching getItemId.
        View.OnClickListener toList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, position);
            }
        };
        avatar.setOnClickListener(toList);
        row.findViewById(R.id.selectButton).setOnClickListener(toList);
        return row;
    }
}
