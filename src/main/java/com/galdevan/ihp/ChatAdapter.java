/*
 * Shows a chat conversation in a RecyclerView, drawing each Message as a text or photo row. A row
 * is aligned right when its sender id matches the one given at construction and left otherwise,
 * and a typing indicator row can follow the last message. getItemViewType picks one of five view
 * types, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it
 * by testing the holder's class. Photo rows load their image through Glide from a Firebase Storage
 * child named by the message's photo URL. Callers change the list through append, updateMessage,
 * delete and setHasUserTyping, each sending the matching RecyclerView notification, and message
 * row clicks go to an optional listener.
 */
package com.galdevan.ihp;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.storage.StorageReference;
import com.galdevan.ihp.model.firebase.chat_support.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_MESSAGE_LEFT = 0;
    private static final int TYPE_MESSAGE_RIGHT = 1;
    private static final int TYPE_TYPING_INDICATOR = 2;
    private static final int TYPE_PHOTO_LEFT = 3;
    private static final int TYPE_PHOTO_RIGHT = 4;
    /**
     * The activity itself is kept because the constructor reads its window manager and the photo
     * load callbacks check isDestroyed on it.
     */
    private AppCompatActivity mContext;
    /**
     * Id of the local user; messages whose sender id equals it are drawn on the right.
     */
    private String mSenderId;
    private List<Message> mMessages;
    private int mScreenWidth;
    /**
     * Root under which each message's photo URL is resolved as a child path.
     */
    private StorageReference mStorageReference;
    private ChatAdapterListener mListener;
    /**
     * When true, one extra row past the last message shows the typing indicator; getItemCount and
     * getItemViewType both depend on it.
     */
    private boolean mHasUserTyping;

    public ChatAdapter(AppCompatActivity context, String senderId, StorageReference storageReference) {
        mContext = context;
        mSenderId = senderId;
        mMessages = new ArrayList<>();
        mStorageReference = storageReference;

        // Screen width is read once here from the activity's default display and not refreshed
        // afterward.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The typing indicator gets a plain holder with no click listener, since no Message stands
        // behind that row.
        if (viewType == TYPE_TYPING_INDICATOR) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_typing_indicator, parent, false);
            return new TypingIndicatorViewHolder(view);
        }

        BaseMessageViewHolder vh;
        // Type 1, and any code not matched above, lands in the final else and gets the right-hand
        // text layout.
        if (viewType == TYPE_MESSAGE_LEFT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_left, parent, false);
            vh = new LeftViewHolder(view);
        } else if(viewType == TYPE_PHOTO_LEFT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_left, parent, false);
            vh =  new LeftPhotoViewHolder(view);
        } else if(viewType == TYPE_PHOTO_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_right, parent, false);
            vh =  new PhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_right, parent, false);
            vh =  new RightViewHolder(view);
        }

        // The position is looked up at click time, not captured here, because a recycled holder is
        // bound to different rows; NO_POSITION, returned while the holder's position is pending or
        // it has been removed, is skipped.
        vh.itemView.setOnClickListener(view -> {
            int position = vh.getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                Message message = mMessages.get(position);
                mListener.onMessageClicked(message);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The checks below are not exclusive: a LeftViewHolder passes both this check and the
        // LeftViewHolder one, and a LeftPhotoViewHolder passes both the PhotoViewHolder and
        // LeftPhotoViewHolder checks.
        if (holder instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.tvMessage.setText(mMessages.get(position).getText());
        }

        if (holder instanceof LeftViewHolder) {
            LeftViewHolder leftViewHolder = (LeftViewHolder) holder;
            leftViewHolder.tvName.setText(mMessages.get(position).getSenderName());
        }

        if (holder instanceof PhotoViewHolder) {
            Message message = mMessages.get(position);
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            // Holders are recycled, so an earlier row's load is cleared and the placeholder and
            // spinner are reset before every bind. This keeps an earlier row's photo from showing.
            Glide.with(mContext.getApplicationContext()).clear(photoViewHolder.ivPhoto);
            photoViewHolder.ivPhoto.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.photo_placeholer));
            MDTintHelper.setTint(photoViewHolder.pbProgress, ContextCompat.getColor(mContext, R.color.progress_color));
            photoViewHolder.pbProgress.setVisibility(View.VISIBLE);
            // For the value NOTSET no load starts and the placeholder and spinner stay visible;
            // getItemViewType still routes such a message to a photo type because its URL is
            // non-empty.
            if (!message.getPhotoURL().equals("NOTSET")){
                StorageReference storageReference = mStorageReference
                        .child(message.getPhotoURL());
                Glide.with(mContext.getApplicationContext())
                        .asBitmap()
                        .load(storageReference)
                        .apply(new RequestOptions())
                        .listener(new RequestListener<Bitmap>() {
                            // Both callbacks hide the spinner only while the activity is still
                            // alive, and returning false lets Glide go on to update the image view
                            // itself.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (mContext.isDestroyed()) {
                                    return false;
                                }
                                photoViewHolder.pbProgress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (mContext.isDestroyed()) {
                                    return false;
                                }
                                photoViewHolder.pbProgress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(photoViewHolder.ivPhoto);
            }
        }

        if (holder instanceof LeftPhotoViewHolder) {
            LeftPhotoViewHolder leftPhotoViewHolder = (LeftPhotoViewHolder) holder;
            leftPhotoViewHolder.tvName.setText(mMessages.get(position).getSenderName());
        }
    }

    private int calculateHeight(Message message) {
        try {
            return (mScreenWidth * message.getPhotoHeight())/message.getPhotoWidth();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getItemCount() {
        // The typing row is counted on top of the messages, e.g. 4 messages with someone typing
        // gives 5 rows, with the indicator at position 4.
        int typingOffset = mHasUserTyping ? 1 : 0;
        return (mMessages != null ? mMessages.size() : 0) + typingOffset;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the indicator; every other position indexes mMessages directly,
        // so positions below the message count map one to one onto messages.
        if (mHasUserTyping && position == (getItemCount() - 1)) {
            return TYPE_TYPING_INDICATOR;
        }

        Message message = mMessages.get(position);
        // Side comes from the sender id match, and text versus photo from whether the photo URL is
        // null or empty; e.g. an own message with URL NOTSET gives TYPE_PHOTO_RIGHT.
        if (message.getSenderId().equals(mSenderId)) {
            if (TextUtils.isEmpty(message.getPhotoURL())) {
                return TYPE_MESSAGE_RIGHT;
            }

            return TYPE_PHOTO_RIGHT;
        } else {
            if (TextUtils.isEmpty(message.getPhotoURL())) {
                return TYPE_MESSAGE_LEFT;
            }

            return TYPE_PHOTO_LEFT;
        }
    }

    /**
     * The new index is the size after the add minus one, e.g. 3 messages becomes index 3; while
     * the typing row shows, this position falls just before it, so the indicator stays last and
     * earlier positions stay valid.
     */
    public void append(Message message) {
        mMessages.add(message);
        notifyItemInserted(mMessages.size() - 1);
    }

    /**
     * Finds the first message with the same id, copies only its photo URL onto it and redraws that
     * row; other fields of updatedMessage are not copied and no match changes nothing.
     */
    public void updateMessage(Message updatedMessage) {
        int messageCount = mMessages.size();
        for (int i = 0; i < messageCount; i++) {
            Message message = mMessages.get(i);
            if (message.getId().equals(updatedMessage.getId())) {
                message.setPhotoURL(updatedMessage.getPhotoURL());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes the first message with the given id; the loop breaks right after removal, so the
     * count taken before the loop is never used to index the shorter list.
     */
    public void delete(String messageId) {
        int messageCount = mMessages.size();
        for (int i = 0; i < messageCount; i++) {
            Message message = mMessages.get(i);
            if (message.getId().equals(messageId)) {
                mMessages.remove(message);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Adding or removing the indicator row changes the item count, so the whole list is rebound
     * rather than one row.
     */
    public void setHasUserTyping(boolean hasUserTyping) {
        mHasUserTyping = hasUserTyping;
        notifyDataSetChanged();
    }

    /**
     * The listener may be null, in which case row clicks do nothing.
     */
    public void setListener(ChatAdapterListener listener) {
        mListener = listener;
    }

    public static class TypingIndicatorViewHolder extends RecyclerView.ViewHolder {

        public TypingIndicatorViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the message text view shared by left and right text rows.
     */
    public static class MessageViewHolder extends BaseMessageViewHolder {

        TextView tvMessage;

        public MessageViewHolder(View view) {
            super(view);
            tvMessage = view.findViewById(R.id.tv__message);
        }
    }

    /**
     * Adds the sender name, shown only on messages from other senders.
     */
    public static class LeftViewHolder extends MessageViewHolder {

        TextView tvName;

        public LeftViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv__name);
        }
    }

    public static class RightViewHolder extends MessageViewHolder {

        public RightViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Extends PhotoViewHolder, so its photo goes through the same bind path and only the sender
     * name is set separately.
     */
    public static class LeftPhotoViewHolder extends PhotoViewHolder {

        TextView tvName;

        public LeftPhotoViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv__name);
        }
    }

    public static class PhotoViewHolder extends BaseMessageViewHolder {

        ImageView ivPhoto;
        ProgressBar pbProgress;

        public PhotoViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv__photo);
            pbProgress = view.findViewById(R.id.pb__progress);
        }
    }

    /**
     * Common parent of every message holder, letting onCreateViewHolder attach one click listener
     * to all of them; the typing indicator holder does not extend it.
     */
    public static class BaseMessageViewHolder extends RecyclerView.ViewHolder {
        public BaseMessageViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the Message behind a tapped message row.
     */
    public interface ChatAdapterListener {
        void onMessageClicked(Message message);
    }
}
