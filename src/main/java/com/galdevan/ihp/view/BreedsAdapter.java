/*
 * Binds DogBreedInfo rows into a RecyclerView: each row shows the breed name, a thumbnail loaded
 * with Glide from AppConfig.downloadUrl, and a check only on the row whose id equals
 * mSelectedBreedId. Taps on the thumbnail and on the row share one listener, which forwards the
 * tapped view and the holder's current position to mListener.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.model.DogBreedInfo;

import java.util.List;

/**
 * The breed list: a thumbnail, the name and a check beside the breed whose id is mSelectedBreedId.
 * A tap on the thumbnail reports the thumbnail, a tap elsewhere the row.
 */
public class BreedsAdapter extends RecyclerView.Adapter<BreedsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<DogBreedInfo> mData;
    /** The selected breed's id; the caller calls notifyDataSetChanged after changing it. */
    public int mSelectedBreedId;
    /**
     * Null until setOnItemClickListener is called; taps made before then are dropped.
     */
    private OnItemClickListener mListener;

    public BreedsAdapter(Context context, List<DogBreedInfo> data, int selected) {
        mContext = context;
        mData = data;
        mSelectedBreedId = selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.breed_thumb);
            name = itemView.findViewById(R.id.txtName);
            check = itemView.findViewById(R.id.imgCheck);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_adapter_breed, parent, false));
        // One listener per holder, reading the position at click time because a recycled holder is
        // rebound to other rows.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row was removed or its data changed with no layout since,
                // so nothing is reported.
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, position);
                }
            }
        };
        // The thumbnail handles its own taps, so the callback's view is the thumbnail there and
        // the row view everywhere else.
        holder.thumb.setOnClickListener(click);
        holder.itemView.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DogBreedInfo breed = mData.get(position);
        holder.name.setText(breed.name);
        // For example, with mSelectedBreedId 3 only the breed with id 3 shows the check; setting
        // GONE on the rest also clears a check left on a recycled holder.
        holder.check.setVisibility(breed.id == mSelectedBreedId ? View.VISIBLE : View.GONE);
        // A null or empty image skips Glide and shows the placeholder directly.
        if (TextUtils.isEmpty(breed.image)) {
            holder.thumb.setImageResource(R.drawable.gallery_place_holder);
        } else {
            Glide.with(mContext).load(AppConfig.downloadUrl(breed.image))
                    .placeholder(R.drawable.gallery_place_holder).into(holder.thumb);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
