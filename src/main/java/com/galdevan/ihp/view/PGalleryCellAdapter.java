/*
 * Shows at most the first four entries of a list of image references as cells that cannot be
 * clicked. Each cell loads its image with Glide from the URL that AppConfig.downloadUrl builds out
 * of the entry string, using a placeholder and a cross-fade. When the adapter is built for video,
 * a play overlay is made visible on each cell. Inflated cells keep their child views in a holder
 * stored in the view tag, so recycled cells skip the lookups.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;

import java.util.ArrayList;

public class PGalleryCellAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> dataSet;
    private final Context mContext;
    /**
     * Fixed when the adapter is built; it is only used to turn the play overlay on.
     */
    private boolean isVideo = false;

    /**
     * Treats entries as plain images, so the play overlay is never made visible.
     */
    public PGalleryCellAdapter(Context context, ArrayList<String> data) {
        super(context, R.layout.list_adapter_p_gallery_cell, data);
        this.dataSet = data;
        this.mContext = context;
        this.isVideo = false;
    }

    public PGalleryCellAdapter(Context context, ArrayList<String> data, boolean isVideo) {
        super(context, R.layout.list_adapter_p_gallery_cell, data);
        this.dataSet = data;
        this.mContext = context;
        this.isVideo = isVideo;
    }

    /**
     * Holds the two child views that are looked up once per inflated cell.
     */
    static class AppInfoHolder {
        ImageView imgView;
        ImageView imgPlay;
    }

    /**
     * Reads the backing list directly, so a position outside its size throws
     * IndexOutOfBoundsException.
     */
    public String getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public int getCount() {
        // Caps the cell count at four: 7 entries give 4 cells and 3 entries give 3, so getView is
        // asked only for the first four positions.
        return dataSet.size() > 4 ? 4 : dataSet.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position disables all cells, so the adapter view sends no item
        // clicks for them.
        return false;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final AppInfoHolder viewHolder; // view lookup cache stored in tag

        final View result;
        String dataModel = getItem(position);

        // Inflates only when there is no recycled view, without attaching it, because the parent
        // adds the returned view itself.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_adapter_p_gallery_cell, parent, false);
            viewHolder = new AppInfoHolder();

            viewHolder.imgView = convertView.findViewById(R.id.imgView);
            viewHolder.imgPlay = convertView.findViewById(R.id.imgPlay);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            // Any recycled view was built by the branch above, so its tag holds a holder.
            viewHolder = (AppInfoHolder) convertView.getTag();
            result = convertView;
        }

        // The overlay is never hidden here, so image cells keep the visibility the layout gives
        // them.
        if (isVideo) {
            viewHolder.imgPlay.setVisibility(View.VISIBLE);
        }

            int defaultImage = R.drawable.gallery_place_holder;
            // The same drawable is shown while the image loads and when the load fails.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(defaultImage);
            requestOptions.error(defaultImage);
            // Glide ties the load to the ImageView, so a recycled cell drops its earlier request
            // when it gets a new one.
            Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(AppConfig.downloadUrl(dataModel)).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.imgView);


        return result;
    }
}
