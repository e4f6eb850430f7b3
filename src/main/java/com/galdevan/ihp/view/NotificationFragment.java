/*
 * Fetches the update items for the session's user id, lists them, and opens a detail fragment when
 * a row is tapped. onCreateView hides the host activity's toolbar and builds the list with an
 * adapter that reads the outer updates field. It then starts the Retrofit request behind a
 * progress indicator that both callbacks hide. A successful reply replaces updates and notifies
 * the adapter, and that is enough to refresh the list because the adapter keeps no list of its
 * own.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.Update;
import com.galdevan.ihp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationFragment extends Fragment {
    public static final String DATE_FORMAT = "dd-MMM-yyyy";

    Toolbar mToolbar;
    TextView mToolBarTitleView;
    ListView notification_list;
    ImageView btnBack;
    private SessionManager session;

    public List<Update> updates = new ArrayList<>();
    private NewsAdapter adapter;

    private HttpOperations rest;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.notification, null);
        // The toolbar and its title are looked up on the host activity, not in this fragment's
        // view, so the host layout must contain both ids.
        mToolbar = getActivity().findViewById(R.id.toolbar);
        mToolBarTitleView = getActivity().findViewById(R.id.toolbar_title);
        mToolbar.setVisibility(View.GONE);
        mToolBarTitleView.setVisibility(View.GONE);
        btnBack = v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener((v1) -> {
            // Pops the activity's fragment back stack, returning to whatever was shown before this
            // fragment was added.
            getActivity().getSupportFragmentManager().popBackStack();
        });
        notification_list = v.findViewById(R.id.notification_list);
        adapter = new NewsAdapter();
        notification_list.setAdapter(adapter);

        session = SessionManager.getInstance(getActivity());
        // Also records the host in the shared session's currentActivity field.
        SessionManager.getInstance(getActivity()).currentActivity = getActivity();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/api/webservices/") //Setting the Root URL
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        rest = retrofit.create(HttpOperations.class);

        // Shown before the request is queued; onResponse and onFailure each hide it.
        Utils.showProgress(getContext());
        String user_id = String.valueOf(session.getUserID());
        Log.v("BRX", "user_id: " + user_id);
        rest.getUpdates(user_id).enqueue(new Callback<Map<String, List<Update>>>() {
            @Override
            public void onResponse(Call<Map<String, List<Update>>> call, Response<Map<String, List<Update>>> response) {
                Map<String, List<Update>> jsonResponse = response.body();
                // A null body, which Retrofit gives for non-2xx replies, or a missing "result" key
                // leaves the old list in place; the list starts empty, and the adapter is notified
                // either way.
                if (jsonResponse != null && jsonResponse.get("result") != null) {
                    updates = jsonResponse.get("result");
                }
                adapter.notifyDataSetChanged();
                Utils.hideProgress();
            }

            @Override
            public void onFailure(Call<Map<String, List<Update>>> call, Throwable t) {
                Utils.hideProgress();
            }
        });

        return v;
    }

    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return updates.size();
        }

        @Override
        public Update getItem(int position) {
            return updates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The passed-in view is replaced, so every call inflates a fresh row.
            view = inflater.inflate(R.layout.image_text_record, null);
            TextView title = view.findViewById(R.id.title);
            TextView author = view.findViewById(R.id.author);
            ImageView image = view.findViewById(R.id.image);
            ImageView thumb = view.findViewById(R.id.thumb);
            Update item = getItem(position);
            title.setText(item.getTitle());

            // Keep only the part of the author text before " at"
            String authorText = item.getAuthor() != null ? item.getAuthor() : "";
            // split drops trailing empty strings. So "Editor at Desk" gives ["Editor", " Desk"]
            // and shows "Editor", and a text without " at" shows in full. An author of exactly "
            // at" yields an empty array and leaves the author view as inflated.
            String[] parts = authorText.split(" at");

            if (parts.length > 0) {
                String extractedPart = parts[0].trim();
                Log.v("BRX", "extractedPart:" + extractedPart);
                author.setText(extractedPart);
            }

            Log.v("BRX", "getThumb:"+item.getThumb());
            Log.v("BRX", "getAuthor:"+item.getAuthor());
            // The image and thumb fields are read straight from the list entry; the image is
            // centre-cropped and the thumb is cropped to a circle.
            Glide.with(getContext())
                    .load(updates.get(position).image)
                    .centerCrop()
                    .into(image);

            Glide.with(getContext())
                    .load(updates.get(position).thumb)
                    .circleCrop()
                    .into(thumb);

            // The cast requires the host to be a WelcomeActivity; the item is read from updates
            // when the row is tapped, not when it was drawn.
            view.setOnClickListener(v -> {
                ((WelcomeActivity) getActivity()).openFragment(new DetailsFragment().withDetails(updates.get(position)));
            });

            return view;
        }

        /**
         * Parses dateString with FROM_FORMAT and writes it out with TO_FORMAT; both formatters use
         * the device's default locale, so month names such as those from DATE_FORMAT follow the
         * device language.
         */
        public String formatDate(String FROM_FORMAT, String TO_FORMAT, String dateString) {
            String inputDateStr = dateString;
            SimpleDateFormat inputDateFormat = new SimpleDateFormat(FROM_FORMAT);
            Date date = null;
            try {
                date = inputDateFormat.parse(inputDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat outputDateFormat = new SimpleDateFormat(TO_FORMAT);
            String outputDateStr = outputDateFormat.format(date);
            return outputDateStr;
        }
    }

}
