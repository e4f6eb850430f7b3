/*
 * Feeds a RecyclerView whose position 0 is a header for creating a thread and whose positions 1..n
 * show mChannels[position - 1]. Row holders are plain or admin variants, chosen by mForAdmin. Each
 * row keeps a Firebase listener on its channel's member count, and admin rows add one on the
 * admin-read flag. Those listeners are detached when a row is rebound, and through cleanUp for
 * every holder in mHolders. Row taps, header submits and admin delete taps are reported through
 * ChannelsListAdapterListener.
 */
package com.galdevan.ihp.chat.module.users.channels;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.galdevan.ihp.R;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.model.firebase.chat_support.Channel;
import com.galdevan.ihp.model.firebase.chat_support.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class ChannelsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 gets TYPE_HEADER and every later position gets TYPE_ITEM.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_UNKNOWN = -1;

    private Context mContext;
    private List<Channel> mChannels;
    private ChannelsListAdapterListener mListener;
    private boolean mForAdmin;
    /**
     * Every channel holder created is added here and never removed, so cleanUp can reach recycled
     * holders too.
     */
    private List<ChannelViewHolder> mHolders = new ArrayList<>();

    /**
     * Shows one channel's name and a live member count.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        Channel mChannel;

        Context mContext;

        /**
         * Kept so cleanRef can remove this exact listener from the members ref.
         */
        ValueEventListener totalMembersListener;

        View vRoot;
        TextView tvChannel;
        TextView tvTotalUsers;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            vRoot = itemView;
            tvChannel = itemView.findViewById(R.id.tv__channel);
            tvTotalUsers = itemView.findViewById(R.id.tv__total_users);
        }

        /**
         * cleanRef runs while mChannel still holds the previous channel, so that channel's
         * listener is removed before the field changes. The cached count is shown at once until
         * the listener reports.
         */
        public void bind(Context context, Channel channel) {
            cleanRef();
            this.mContext = context;
            mChannel = channel;
            tvChannel.setText(channel.getName());
            renderTotalMembers(channel.getTotalMembers());
            observeRef();
        }

        public void cleanRef() {
            if (mChannel != null && totalMembersListener != null) {
                FirebaseHelper.getMembersRefOfChannel(mChannel.getId())
                        .removeEventListener(totalMembersListener);
            }
        }

        public void observeRef() {
            // Calling cleanRef first keeps at most one listener attached even when observeRef is
            // called again for the same channel.
            cleanRef();
            if (mChannel != null) {
                totalMembersListener = FirebaseHelper.getMembersRefOfChannel(mChannel.getId())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The count is the number of children under the members ref. It is
                                // also written back into the Channel so a later bind shows it
                                // immediately.
                                mChannel.setTotalMembers((int) dataSnapshot.getChildrenCount());
                                // Effect on UI
                                renderTotalMembers(mChannel.getTotalMembers());
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        }


        /**
         * mContext must already be set by bind. The count picks the plural form and is also the
         * format argument, so 1 uses the "one" form and 5 the "other" form.
         */
        public void renderTotalMembers(int totalMembers) {
            String quantityTxt = mContext.getResources()
                    .getQuantityString(R.plurals.total_users, totalMembers, totalMembers);
            tvTotalUsers.setText(quantityTxt);
        }
    }

    /**
     * Adds a type label and an unread marker, both driven by the channel data.
     */
    public static class AdminChannelViewHolder extends ChannelViewHolder {

        ViewGroup vgTypeContainer;
        ViewGroup vgUnreadContainer;
        TextView tvType;
        ImageButton ibDelete;

        public AdminChannelViewHolder(View itemView) {
            super(itemView);

            vgTypeContainer = itemView.findViewById(R.id.ll__type_container);
            vgUnreadContainer = itemView.findViewById(R.id.ll_unread_container);
            tvType = itemView.findViewById(R.id.tv__type);
            ibDelete = itemView.findViewById(R.id.ib__delete);
        }

        @Override
        public void bind(Context context, Channel channel) {
            super.bind(context, channel);
            // Render the type and unread containers

            if (mChannel.getType() == ChannelType.PRIVATE_ADMIN.getValue()) {
                vgTypeContainer.setVisibility(View.VISIBLE);
                tvType.setText(ChannelType.PRIVATE_ADMIN.getType());
            } else {
                vgTypeContainer.setVisibility(View.GONE);
            }

            // Starts from the cached admin-read flag until the live listener reports.
            vgUnreadContainer.setVisibility(mChannel.isAdminRead() ? View.GONE : View.VISIBLE);

        }

        ValueEventListener unreadListener;

        @Override
        public void cleanRef() {
            super.cleanRef();
            // Like the parent's cleanup, this uses mChannel's id, so it must run before bind
            // replaces mChannel.
            if (mChannel != null && unreadListener != null) {
                FirebaseHelper.getAdminReadRefOfChannel(mChannel.getId())
                        .removeEventListener(unreadListener);
            }
        }

        @Override
        public void observeRef() {
            super.observeRef();
            if (mChannel != null) {
                unreadListener = FirebaseHelper.getAdminReadRefOfChannel(mChannel.getId())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    boolean adminRead = false;
                                    try {
                                        // A missing node yields null, and unboxing it throws. A
                                        // non-Boolean value throws on the cast. Either exception
                                        // is swallowed, leaving false, so the unread marker shows.
                                        adminRead = (Boolean) dataSnapshot.getValue();
                                    } catch (Exception e) {
                                    }
                                    vgUnreadContainer.setVisibility(adminRead ? View.GONE : View.VISIBLE);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        }
    }

    /**
     * Header row with a name field and a button for creating a thread.
     */
    public static class AddThreadViewHolder extends RecyclerView.ViewHolder {

        EditText edThread;
        Button btnAddThread;

        public AddThreadViewHolder(View itemView) {
            super(itemView);
            edThread = itemView.findViewById(R.id.ed__thread_name);
            btnAddThread = itemView.findViewById(R.id.btn__add_thread);
        }
    }

    /**
     * Starts with no channels. Rows arrive only through append.
     */
    public ChannelsListAdapter(Context context, boolean forAdmin) {
        this.mContext = context;
        mChannels = new ArrayList<>();
        this.mForAdmin = forAdmin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // The header holder is not put in mHolders because it has no listeners.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_add_thread, parent, false);
            return new AddThreadViewHolder(v);
        }

        // The row layout is chosen by mForAdmin, matching the holder class picked below.
        View v = LayoutInflater.from(mContext).inflate(
                mForAdmin ? R.layout.item_admin_chanel : R.layout.item_chanel, parent, false);

        final ChannelViewHolder viewHolder;

        if (mForAdmin) {
            viewHolder = new AdminChannelViewHolder(v);
        } else {
            viewHolder = new ChannelViewHolder(v);
        }
        mHolders.add(viewHolder);

        viewHolder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mChannels != null) {
                    // Subtracting 1 skips the header. While the position is unknown,
                    // getAdapterPosition returns NO_POSITION (-1), which gives -2 and fails the
                    // range check.
                    int position = viewHolder.getAdapterPosition() - 1;
                    if (position >= 0 && position < mChannels.size()) {
                        Channel channel = mChannels.get(position);
                        mListener.joinChannel(channel);
                    }
                }
            }
        });

        // Only admin rows get a delete handler.
        if (mForAdmin && viewHolder instanceof AdminChannelViewHolder) {
            ((AdminChannelViewHolder) viewHolder).ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mChannels != null) {
                        int position = viewHolder.getAdapterPosition() - 1;
                        if (position >= 0 && position < mChannels.size()) {
                            Channel channel = mChannels.get(position);
                            mListener.doDeleteChannel(channel);
                        }
                    }
                }
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AddThreadViewHolder) {
            final AddThreadViewHolder addThreadViewHolder = ((AddThreadViewHolder) viewHolder);
            // The handler is set again on every bind of the header. Empty or all-space names are
            // ignored, and otherwise the field is cleared even when no listener is set.
            addThreadViewHolder.btnAddThread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String threadName = addThreadViewHolder.edThread.getText().toString().trim();
                    if (TextUtils.isEmpty(threadName)) {
                        return;
                    }
                    // Create a thread

                    if (mListener != null) {
                        mListener.doCreateThread(threadName);
                    }
                    // Clear the thread name
                    addThreadViewHolder.edThread.setText("");
                    addThreadViewHolder.edThread.clearFocus();
                }
            });
            return;
        }

        // The header shifts channels by one, so position 3 shows mChannels[2].
        Channel model = mChannels.get(position - 1);

        ((ChannelViewHolder) viewHolder).bind(mContext, model);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so the count is 1 even with no channels.
        int channels = mChannels == null ? 0 : mChannels.size();
        return channels + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = getItemCount();
        if (itemCount <= 0) return TYPE_UNKNOWN;
        // Anything past the header is a channel row.
        if (position == 0) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    public void append(Channel channel) {
        mChannels.add(channel);
        // After the add, the new channel sits at the last adapter position. For example, 3
        // channels give a count of 4 and position 3, which is index 2 plus the header.
        notifyItemInserted(getItemCount() - 1);
    }

    public void delete(String channelId) {

        // Only the first channel with a matching id is removed, at adapter position i + 1. An
        // unknown id changes nothing.
        for (int i = 0, size = mChannels.size(); i < size; i++) {
            Channel channel = mChannels.get(i);
            if (channel.getId().equals(channelId)) {
                mChannels.remove(channel);
                notifyItemRemoved(i + 1);
                return;
            }
        }
    }

    public void cleanUp(RecyclerView recyclerView) {
        try {
            // Each holder's cleanup runs in its own try, so an exception in one does not stop the
            // rest.
            for (int i = 0, l = mHolders.size(); i < l; i++) {
                try {
                    RecyclerView.ViewHolder viewHolder = mHolders.get(i);
                    if (viewHolder instanceof ChannelViewHolder) {
                        ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
                        channelViewHolder.cleanRef();
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void setListener(ChannelsListAdapterListener listener) {
        // May be null, and the click handlers check for that before calling it.
        this.mListener = listener;
    }

    /**
     * joinChannel is called on a row tap, doCreateThread from the header button and
     * doDeleteChannel from the admin delete button.
     */
    public interface ChannelsListAdapterListener {
        void joinChannel(Channel channel);

        void doCreateThread(String threadName);

        void doDeleteChannel(Channel channel);
    }
}
