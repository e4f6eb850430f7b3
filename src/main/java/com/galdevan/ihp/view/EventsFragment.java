/*
 * Fragment form of the event list. On view creation it hides the host activity's toolbar and
 * title, wires an optional back button to pop the back stack, attaches the list adapter and
 * fetches events over Retrofit while a progress indicator shows. The response's "result" list is
 * stored in the news field and passed to the adapter. Tapping a row reads that same field by
 * position and asks the host, cast to WelcomeActivity, to open a detail fragment for the event.
 * Two adapter classes are declared: the list is given EventListAdapter, which shows the short
 * date, while NewsAdapter reads the fragment's news field and shows the full date.
 */
package com.galdevan.ihp.view;

import android.content.Context;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.WelcomeActivity;
import com.galdevan.ihp.model.Event;
import com.galdevan.ihp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventsFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView lvEvents;
    private TextView mToolBarTitleView;
    private Toolbar mToolbar;
    ImageView btnBack;
    /**
     * Kept from onCreateView so NewsAdapter can inflate rows with it.
     */
    private LayoutInflater inflater;
    private HttpOperations rest;
    /**
     * Starts as an empty list and is replaced wholesale by the response list, which can be null.
     */
    public List<Event> news = new ArrayList<>();
    private EventListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater = lInflater;
        // Inflated with a null parent, so layout params on the XML root are not applied; the
        // fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_event, null);
        // Both views are looked up in the host activity's layout and dereferenced at once, so that
        // layout must contain both ids.
        mToolbar = getActivity().findViewById(R.id.toolbar);
        mToolBarTitleView = getActivity().findViewById(R.id.toolbar_title);
        mToolbar.setVisibility(View.GONE);
        mToolBarTitleView.setVisibility(View.GONE);

        btnBack = v.findViewById(R.id.btnBack);

        // The back button is optional in the layout; without it no listener is set.
        if (btnBack != null)
            btnBack.setOnClickListener((view) -> {
                // Returns to the previous fragment by popping the top entry of the host's back
                // stack.
                getActivity().getSupportFragmentManager().popBackStack();
            });

        lvEvents = v.findViewById(R.id.lvEvents);
        adapter = new EventListAdapter(getActivity());
        lvEvents.setAdapter(adapter);
        lvEvents.setOnItemClickListener(this);

        String api = "https://events.example/api/webservices/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(api)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        rest = retrofit.create(HttpOperations.class);
        // Shown before the request; both callback paths hide it through Utils.hideProgress.
        Utils.showProgress(getContext());

        rest.getEvents().enqueue(new Callback<Map<String, List<Event>>>() {
            @Override
            public void onResponse(Call<Map<String, List<Event>>> call, Response<Map<String, List<Event>>> response) {
                // Assigned to the field so onItemClick indexes the same list the adapter renders;
                // it is null when the body is null or has no "result" key.
                news = response.body() != null ? response.body().get("result") : null;
                Log.v("BRX", "news: " + news);
                adapter.swap(news);
                Utils.hideProgress();
            }

            @Override
            public void onFailure(Call<Map<String, List<Event>>> call, Throwable t) {
                Utils.hideProgress();
            }
        });
        return v;
    }


    /**
     * pos indexes news, the list the adapter was given, so rows and events line up; the host
     * activity must be a WelcomeActivity or the cast throws.
     */
    @Override
    public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
        ((WelcomeActivity) getActivity()).openFragment((new EventDetailActivity()).withDetails(news.get(pos)));
    }

    /**
     * Reads the fragment's news list and saved inflater directly, so it needs news to be non-null
     * and onCreateView to have run; it has no swap and relies on the field's current value.
     */
    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public Event getItem(int i) {
            return news.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflated with a null parent, so each row is built without the list's layout params.
            View itemView = inflater.inflate(R.layout.events, null);
            TextView title = itemView.findViewById(R.id.txtTitle);
            TextView custom = itemView.findViewById(R.id.txtContent);
            TextView date = itemView.findViewById(R.id.txtDate);
            ImageView thumbNail = itemView.findViewById(R.id.thumbnail);

            Event event = getItem(i);
            title.setText(event.title);
            custom.setText(event.custom);
            // Shows the full date field, where EventListAdapter shows shortDate.
            date.setText(event.date);

            // The Glide load is tied to the fragment's context rather than to the row view.
            Glide.with(getContext())
                    .load(event.image)
                    .centerCrop()
                    .into(thumbNail);
            return itemView;
        }
    }

    /**
     * Same behaviour as the activity's adapter: it keeps its own list reference set through swap,
     * independent of the fragment's news field, and counts a null list as zero rows.
     */
    private static class EventListAdapter extends BaseAdapter {
        public List<Event> news;
        private LayoutInflater mLayoutInflater;

        public EventListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void swap(List<Event> news) {
            this.news = news;

            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Null stays valid here because the response callback can pass null to swap.
            if (news == null)
                return 0;

            return news.size();
        }

        @Override
        public Event getItem(int i) {
            return news.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every position; attachToRoot false keeps the list view in
            // charge of adding it.
            View itemView = mLayoutInflater.inflate(R.layout.events, viewGroup, false);
            TextView title = itemView.findViewById(R.id.txtTitle);
            TextView custom = itemView.findViewById(R.id.txtContent);
            TextView date = itemView.findViewById(R.id.txtDate);
            ImageView thumbNail = itemView.findViewById(R.id.thumbnail);
            Event event = getItem(i);
            title.setText(event.title);
            custom.setText(event.custom);
            // Rows in this adapter show the short date.
            date.setText(event.shortDate);
            Glide.with(itemView)
                    .load(event.image)
                    .centerCrop()
                    .into(thumbNail);
            return itemView;
        }
    }
}
