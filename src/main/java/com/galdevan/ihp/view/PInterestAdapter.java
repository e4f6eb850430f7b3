/*
 * Binds each selected tag string to a row with a title and a remove button, reusing rows through a
 * holder kept in the view's tag. The remove button does not act on its own. It hands its tap to
 * the enclosing ListView as an item click, so the list's listener decides what happens.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevan.ihp.R;

import java.util.ArrayList;

public class PInterestAdapter extends ArrayAdapter<String> {

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    static class AppInfoHolder {
        Button btnRemove;
        TextView name;
    }

    private final Context mContext;
    /**
     * The same list passed to the superclass, read directly by getItem, so the owner's changes
     * show after notifyDataSetChanged.
     */
    private final ArrayList<String> dataSet;

    public PInterestAdapter(Context context, ArrayList<String> data) {
        super(context, R.layout.list_adapter_p_interest, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public String getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        final String dataModel = getItem(position);

        AppInfoHolder holder;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_adapter_p_interest,
                    parent, false);
            holder = new AppInfoHolder();
            holder.name = itemView.findViewById(R.id.txtTitle);
            holder.btnRemove = itemView.findViewById(R.id.btnRemove1);
            itemView.setTag(holder);
        } else {
            // A recycled row keeps its holder, but its old click listener captured an earlier
            // position, which is why the listener is replaced below.
            holder = (AppInfoHolder)itemView.getTag();
        }

        // Forward the remove button click to the list so the activity's item click handler receives it
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        holder.name.setText(dataModel);
        return itemView;
    }
}
