/*
 * Shows a list of events fetched once from a web service when the screen is created. onCreate
 * attaches the adapter to the list and builds a Retrofit client with a Gson converter. It then
 * shows a progress indicator and enqueues the events request. The callback takes the list stored
 * under the "result" key, hands it to the adapter through swap, and hides the indicator. The
 * adapter keeps whatever list it was last given and renders one row per event: title, custom text,
 * short date and a Glide-loaded thumbnail.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.model.Event;
import com.galdevan.ihp.view.base.BaseActivity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Builds an explicit intent for this screen; it carries no extras.
     */
    public static Intent getCallingIntent(Context context) {
        Intent intent = new Intent(context, EventListActivity.class);
        return intent;
    }

    /**
     * Annotated for view binding; onCreate dereferences it right after setContentView, so the
     * binding has to be in place by then.
     */
    @BindView(R.id.lv__events) ListView lvEvents;
    private EventListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        // The adapter starts with no list, so getCount returns 0 and the screen stays empty until
        // the response arrives.
        adapter = new EventListAdapter(this);
        lvEvents.setAdapter(adapter);
        lvEvents.setOnItemClickListener(this);

        // Retrofit rejects a base URL that does not end in "/", so the trailing slash is required.
        String api = "https://events.example/api/webservices/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(api)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpOperations rest = retrofit.create(HttpOperations.class);
        // Shown before the request is enqueued; the response path and the failure path both hide
        // it.
        showHud();
        rest.getEvents().enqueue(new Callback<Map<String, List<Event>>>() {
            @Override
            public void onResponse(Call<Map<String, List<Event>>> call, Response<Map<String, List<Event>>> response) {
                // A null body (Retrofit leaves it null for non-2xx responses) or a map without
                // "result" gives null, which swap accepts and getCount counts as zero rows.
                List<Event> news = response.body() != null ? response.body().get("result") : null;
                Log.v("BRX", "news: " + news);
                adapter.swap(news);
                hideHud();
            }

            @Override
            public void onFailure(Call<Map<String, List<Event>>> call, Throwable t) {
                // Failure only hides the indicator; the list keeps whatever it held before.
                hideHud();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Static nested adapter, so it holds no reference to the activity; it keeps only an inflater
     * built from the given context.
     */
    private static class EventListAdapter extends BaseAdapter {
        public List<Event> news;
        private LayoutInflater mLayoutInflater;

        public EventListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Stores the given list reference as it is, null included, then asks the list view to
         * redraw all rows.
         */
        public void swap(List<Event> news) {
            this.news = news;

            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // A null list means no rows, which covers both the state before any response and a
            // response without usable data.
            if (news == null)
                return 0;

            return news.size();
        }

        @Override
        public Event getItem(int i) {
            // The list view asks only for positions below getCount, so the list is non-null
            // whenever this runs.
            return news.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on each call and ignores the recycled view; attachToRoot false
            // lets the parent's layout params apply without adding the row twice.
            View itemView = mLayoutInflater.inflate(R.layout.events, viewGroup, false);
            TextView title = itemView.findViewById(R.id.txtTitle);
            TextView custom = itemView.findViewById(R.id.txtContent);
            TextView date = itemView.findViewById(R.id.txtDate);
            ImageView thumbNail = itemView.findViewById(R.id.thumbnail);
            Event event = getItem(i);
            title.setText(event.title);
            custom.setText(event.custom);
            date.setText(event.shortDate);
            // Glide.with(itemView) ties the image load to that row view, and centerCrop fills the
            // thumbnail bounds.
            Glide.with(itemView)
                    .load(event.image)
                    .centerCrop()
                    .into(thumbNail);
            return itemView;
        }
    }

}
