/*
 * Draws each string as a row with a title and a check mark. The check mark shows only on the row
 * whose position equals mSelectedIndex. The activity sets that field directly and calls
 * notifyDataSetChanged, so the mark moves on the next redraw. Rows are recycled through a holder
 * kept in each view tag.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdevan.ihp.R;

import java.util.ArrayList;

public class PIndustryAdapter  extends ArrayAdapter<String> {
    private final ArrayList<String> dataSet;
    private final Context mContext;
    /**
     * Public so the click listener can move the selection; a value outside the row range, such as
     * -1, shows no check mark at all.
     */
    public int mSelectedIndex;

    public PIndustryAdapter(Context context, ArrayList<String> data, int selectedIndex) {
        super(context, R.layout.list_adapter_p_industry, data);
        this.dataSet = data;
        this.mContext = context;

        mSelectedIndex = selectedIndex;
    }

    /**
     * Caches the title and check views so recycled rows skip findViewById.
     */
    static class AppInfoHolder {
        TextView textTitle;
        ImageView imgCheck;
    }

    public String getItem(int position) {
        return dataSet.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final AppInfoHolder viewHolder; // view lookup cache stored in tag

        final View result;
        String dataModel = getItem(position);

        // Inflates without attaching, because the parent list adds the returned row itself.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_adapter_p_industry, parent, false);
            viewHolder = new AppInfoHolder();

            viewHolder.textTitle = convertView.findViewById(R.id.textTitle);
            viewHolder.imgCheck = convertView.findViewById(R.id.imgCheck);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppInfoHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.textTitle.setText(dataModel);
        // Both branches are needed, because a recycled row may still show the check mark from the
        // row it held before.
        if (position == mSelectedIndex) {
            viewHolder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgCheck.setVisibility(View.GONE);
        }

        return result;
    }
}
