/*
 * Shows a searchable list of members with follow and unfollow buttons. refreshMembers fetches
 * members with Volley and appends them to jarray. setDetails then makes that list the displayed
 * data, copies it into aryList, and starts a Retrofit call that fills userIdFollowedList with
 * followed ids and redraws. getView binds each row from data and userIdFollowedList; its buttons
 * send follow or unfollow calls, refetch followed ids and recreate the hosting Activity. filter
 * rebuilds data from aryList by name, and the network callbacks and getView share these fields on
 * the main thread.
 */
package com.galdevan.ihp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.model.Chatmembers;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllMembersAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CellType> listCellType;
    private final boolean mIsContact = true;
    static ProfileAdapter mAdapter;
    /**
     * jarray is the caller's list from the constructor and collects fetched members. After
     * setDetails, data refers to that same list object, while aryList is a separate accumulating
     * copy that filter reads from.
     */
    ArrayList<Chatmembers> data, aryList, jarray;
    ListView mListView;
    Chatmembers chatmembers;
    /**
     * Each row's picture URL is this prefix followed by the member's image value.
     */
    String profile_url = "https://members.example/static/images/users/agency/";
    protected SessionManager sessionManager;
    JSONArray jsonArray;
    /**
     * Set by the follow and unfollow clicks from the row's user id. followAccount and
     * unfollowAccount each declare a local of the same name, so inside them this field is
     * shadowed.
     */
    int follower_id;

    /**
     * Null until a followers fetch runs; both fetch methods replace it with a new list
     * synchronously, before their request is sent. getView iterates it, so rows must not be drawn
     * before setDetails has run.
     */
    ArrayList<String> userIdFollowedList;


    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    static class AppInfoHolder
    {
        TextView txtName;
        TextView txtOccupation;
        TextView txtLatest;
        TextView txtTime;
        CircleImageView imgProfile;
        CircleImageView imgOnline;
        ImageView ivPP;
        RelativeLayout layout;
        LinearLayout linearLayout;
        Button btnSendMessage;
        Button btnFollow, btnUnFollow;
    }

    /**
     * Reassigned on every getView call; no listener reads it, so it only carries views between the
     * lines of a single call.
     */
    AppInfoHolder holder = null;

    /**
     * Only stores state: nothing is fetched until refreshMembers or setDetails is called, and
     * getCount is 0 until then because data starts empty.
     */
    public AllMembersAdapter(Context context, ArrayList<Chatmembers> members) {
        mContext = context;
        jarray = members;
        data = new ArrayList<Chatmembers>();
        aryList = new ArrayList<Chatmembers>();
        sessionManager = SessionManager.getInstance(mContext);

    }
    /**
     * data becomes the given list itself, not a copy, so filter's clear and add change the
     * caller's list. aryList grows by addAll on every call, so passing the same members twice
     * lists each one twice in unfiltered results.
     */
    public void setDetails(ArrayList<Chatmembers> members) throws JSONException{

        data = members;
        aryList.addAll(data);
        // After adding details, fetch followers and refresh UI
        getFollowersAndRefreshUI();
    }

    /**
     * Rows are read by position from data; the shown code identifies members that way, not through
     * getItem or getItemId.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {

        // Counts the filtered list, so after filter only matching members are drawn.
        return data.size();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {
        View rowView = view;
        // A null view means a new row has to be inflated; otherwise the holder stored as the row's
        // tag is reused.
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_adapter_all_members, parent, false);
            holder = new AppInfoHolder();
            holder.txtName = rowView.findViewById(R.id.txtName);
            holder.txtOccupation = rowView.findViewById(R.id.txtOccupation);
            holder.txtLatest = rowView.findViewById(R.id.txtLatest);
            holder.txtTime = rowView.findViewById(R.id.txtTime);
            holder.imgProfile = rowView.findViewById(R.id.imgProfile);
            holder.imgOnline = rowView.findViewById(R.id.imgOnline);
            holder.layout = rowView.findViewById(R.id.tagsLayout);
            holder.linearLayout = rowView.findViewById(R.id.linearLayout6);
            holder.ivPP = rowView.findViewById(R.id.iv__pp);
            holder.btnSendMessage = rowView.findViewById(R.id.btnSendMessage);
            holder.btnFollow = rowView.findViewById(R.id.btnFollow);
            holder.btnUnFollow = rowView.findViewById(R.id.btnUnFollow);
            rowView.setTag(holder);

        }else
        {
            holder = (AppInfoHolder)rowView.getTag();
        }

        // Every bound value is reset here because a recycled row still shows the previous member's
        // text and picture.
        Picasso.with(mContext).load(profile_url+data.get(position).getImg()).into(holder.imgProfile);
        holder.txtName.setText(data.get(position).getName());
        holder.txtOccupation.setText(data.get(position).getOccupation());
        holder.txtLatest.setText("Last Active: "+data.get(position).getLastActive());
        holder.txtTime.setText(data.get(position).getDistance());

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver gets the whole displayed list plus the index. After filtering, both
                // refer to the filtered list, so they stay consistent.
                Intent intent = new Intent(mContext, MessageMembersActivity.class);
                intent.putParcelableArrayListExtra("data",data);
                intent.putExtra("pos",position);
                mContext.startActivity(intent);
                Log.v("BRX","data:" + data);


            }
        });

        // Launches exactly as a tap on the row body does.
        holder.btnSendMessage.setOnClickListener(v-> {
            Intent intent = new Intent(mContext, MessageMembersActivity.class);
            intent.putParcelableArrayListExtra("data",data);
            intent.putExtra("pos",position);
            mContext.startActivity(intent);
            Log.v("BRX","data:" + data);
        });

        for (String userId : userIdFollowedList) {
            Log.v("BRX","userIdFollowed: " + userId);
        }

// Get the userid of the current data item

        String userId = data.get(position).getUserid();

// Check if the userid exists in userIdFollowedList
        if (userIdFollowedList.contains(userId)) {
            // Already followed
            holder.btnFollow.setVisibility(View.INVISIBLE);
            // Both branches set both buttons because a recycled row keeps the visibility left by
            // its previous member. contains uses String equality, so the ids must match as text,
            // for example "12" and not "012".
            holder.btnUnFollow.setVisibility(View.VISIBLE);
        } else {
            // Not followed yet
            holder.btnFollow.setVisibility(View.VISIBLE);
            holder.btnUnFollow.setVisibility(View.INVISIBLE);
        }

        // followAccount and getFollowers only enqueue requests, so recreate and
        // notifyDataSetChanged run before either answers. The two requests are independent, so the
        // refetched ids may be read before the server has recorded this follow.
        holder.btnFollow.setOnClickListener(v->{

            // Integer.parseInt throws NumberFormatException for a non-numeric user id, and nothing
            // in this listener catches it.
            follower_id = Integer.parseInt(data.get(position).getUserid());
            followAccount(follower_id);
            Log.v("BRX","getUserid:" + data.get(position).getUserid());
            Log.v("BRX","follower_id:" + follower_id);
            getFollowers();
            ActivityCompat.recreate((Activity) mContext);
            notifyDataSetChanged();


        });

        holder.btnUnFollow.setOnClickListener(v->{
            follower_id = Integer.parseInt(data.get(position).getUserid());
            unfollowAccount(follower_id);
            Log.v("BRX","getUserid:" + data.get(position).getUserid());
            Log.v("BRX","follower_id:" + follower_id);
            getFollowers();
            ActivityCompat.recreate((Activity) mContext);
            notifyDataSetChanged();
        });


        return rowView;
    }

    /**
     * Fetches all members, appends them to jarray, and hands the grown list to setDetails. jarray
     * is not cleared first, so a second call appends the whole result again.
     */
    public void refreshMembers()
    {
        // The app's shared Volley queue.
        RequestQueue requestQueue = NetworkManager.queue(mContext);
        String url = "https://members.example/api/webservices/api/v1/allmembers";


        // Volley delivers this callback on the main thread, so the adapter can be updated here
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, url, response -> {


            try {
                JSONObject jobj = new JSONObject(response);
                // Each entry needs name, occupation_title, last_active_on, image, distance and id.
                // A missing key throws JSONException, leaving earlier entries in jarray and
                // skipping setDetails.
                jsonArray = jobj.getJSONArray("result");
                Log.v("BRX","getInboxList jsonArray:" + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.getString("name");
                    String occup = obj.getString("occupation_title");
                    String lastAc = obj.getString("last_active_on");
                    String img = obj.getString("image");
                    String dis = obj.getString("distance");
                    String id = obj.getString("id");
                    // The constructor takes name, image, occupation, last active, distance and id
                    // in that order, which differs from the order the keys are read above.
                    chatmembers = new Chatmembers(name,img,occup,lastAc,dis,id);
                    jarray.add(chatmembers);
                }

                // Passes jarray itself, so after this data and jarray are one list.
                setDetails(jarray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> Toast.makeText(mContext, "Register error"+error.toString(), Toast.LENGTH_SHORT).show())
        {

            // The session's API key is sent under the header name "Authorization1".
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> mHeaders = new HashMap<>();
                mHeaders.put("Authorization1",sessionManager.getAPIKey());

                return mHeaders;
            }
            // Volley reads getParams only for POST and PUT bodies, so for this GET the empty map
            // has no effect.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };


        // The first attempt waits 20000 ms. With Volley's default single retry and a backoff
        // multiplier of 1, the retry's timeout grows to 20000 + 20000 × 1 = 40000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(strReq);
    }

    // Fetches followers first, then refreshes the UI
    private void getFollowersAndRefreshUI() {
        // Both outcomes redraw, so the members show; on failure no row shows as followed.
        getFollowers(new FollowersCallback() {
            @Override
            public void onSuccess() {
                // Once followers are fetched successfully, update the UI
                updateUI();
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.e("AllMembersAdapter", "Failed to fetch followers: " + errorMessage);
                updateUI();
            }
        });
    }

    // Callback for the result of getFollowers
    interface FollowersCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    // Fetches the followed user ids and reports the outcome to the callback
    private void getFollowers(FollowersCallback callback) {
        // Replacing the list before the request means getView sees an empty list, with every row
        // showing Follow, until this response arrives.
        userIdFollowedList = new ArrayList<>();

        int userID = sessionManager.getUserID();
        Log.v("BRX", "userID:" + userID);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://members.example/api/webservice/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX", "API_URL:" + "https://members.example/api/webservice/");

        HttpOperations settings = retrofit.create(HttpOperations.class);

        Call<ResponseBody> call = settings.fetchFollowers(userID);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body null for non-2xx responses. For example, a 404 reaches
                    // onFailure with the message "HTTP 404".
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    // ResponseBody.string reads and closes the stream, so the body can be read
                    // only once.
                    String responseData = response.body().string();

                    // Parse the JSON response
                    JSONObject json = new JSONObject(responseData);

                    // If "result" is an array, getString returns its JSON text, which never equals
                    // "0", so the array branch runs. The placeholder "0" then stays in the list.
                    if (json.has("result") && json.getString("result").equals("0")) {
                        // "result": "0" means no followed accounts
                        userIdFollowedList.add("0");
                    } else {
                        JSONArray jsonArray = json.getJSONArray("result");

                        // Loop through the JSON array and add each user_id_followed value to the list
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String user_id_followed = jsonObject.getString("user_id_followed");

                            userIdFollowedList.add(user_id_followed);
                        }
                    }
                    Log.v("BRX", "jsonArray:" + jsonArray);

                    // Retrofit on Android calls back on the main thread, so updateUI can call
                    // notifyDataSetChanged directly.
                    callback.onSuccess(); // Notify the success of fetching followers
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage()); // Notify the failure with the error message
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(t.getMessage()); // Notify the failure with the error message
            }
        });
    }

    private void updateUI() {
        notifyDataSetChanged();
    }


    /**
     * Refetches followed ids without a callback. It redraws only through delayed posts made for
     * each parsed entry.
     */
    public void getFollowers()
    {
        // Until the response arrives, the new empty list makes every redrawn row show Follow.
        userIdFollowedList = new ArrayList<>();

        int userID = sessionManager.getUserID();
        Log.v("BRX","userID:" + userID);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://members.example/api/webservice/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX","API_URL:" + "https://members.example/api/webservice/");
        HttpOperations settings = retrofit.create(HttpOperations.class);

        Call<ResponseBody> call = settings.fetchFollowers(userID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response returns here, leaving the list empty and not triggering a
                // redraw.
                if (response.body() == null) return;
                try {
                    String responseData = response.body().string();

                    // Clears this call's own list again, after which the loop below refills it.
                    userIdFollowedList.clear(); // Clear the list before adding new values

                    try {
                        // Parse the JSON response
                        JSONObject json = new JSONObject(responseData);
                        // A "result" of "0" makes getJSONArray throw. The exception is caught
                        // below, the list stays empty, and no redraw is posted.
                        JSONArray jsonArray = json.getJSONArray("result");

                        // Loop through the JSON array and add each user_id_followed value to the list
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry must also hold user_id_follower and date, even though
                            // only user_id_followed is kept. A missing key ends the loop with the
                            // ids so far.
                            String user_id_follower = jsonObject.getString("user_id_follower");
                            String user_id_followed = jsonObject.getString("user_id_followed");
                            String date = jsonObject.getString("date");

                            userIdFollowedList.add(user_id_followed);




                            // Posts one redraw per entry: three followed ids produce three
                            // notifyDataSetChanged calls about a second later.
                            new Handler().postDelayed(
                                    () -> {
                                        notifyDataSetChanged();

                                    }, 1000);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("BRX","responseData:" + responseData);

                } catch (IOException e) {
                    // An IOException while reading the body is rethrown unchecked from the
                    // main-thread callback.
                    throw new RuntimeException(e);
                }

            }
            // A transport failure leaves the list empty and the rows as last bound.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }



    /**
     * account_id is the member being followed; the follower is the logged-in user. Arguments go to
     * the API as (account_id, follower_id). The response is only logged; a failure is toasted.
     */
    public void followAccount(int account_id)
    {
        // The follower is the currently logged-in user
        int follower_id = sessionManager.getUserID();
        Log.v("BRX","userID:" + follower_id);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://members.example/api/webservice/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX","API_URL:" + "https://members.example/api/webservice/");
        HttpOperations settings = retrofit.create(HttpOperations.class);

        Call<ResponseBody> call = settings.followAccount(account_id, follower_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("BRX","fetchFollowers response:" + response);
                // Routes a null body to onFailure below; for example, a 500 response toasts
                // "Follow failed: HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    String responseData = response.body().string();

                    try {
                        // Parse the JSON response
                        JSONObject json = new JSONObject(responseData);
                        // A "result" that is not an array is caught and printed. The response is
                        // logged either way, and no state changes.
                        JSONArray jsonArray = json.getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            new Handler().postDelayed(
                                    () -> {

                                    }, 1000);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("BRX","responseData:" + responseData);

                } catch (IOException e) {
                    // An IOException while reading the body is rethrown unchecked from the
                    // main-thread callback.
                    throw new RuntimeException(e);
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(mContext, "Follow failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors followAccount with the same argument order (account_id, follower_id). The response
     * is only logged; a failure is toasted.
     */
    public void unfollowAccount(int account_id)
    {
        // The follower is the currently logged-in user
        int follower_id = sessionManager.getUserID();
        Log.v("BRX","userID:" + follower_id);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://members.example/api/webservice/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.v("BRX","API_URL:" + "https://members.example/api/webservice/");
        HttpOperations settings = retrofit.create(HttpOperations.class);

        Call<ResponseBody> call = settings.unfollowAccount(account_id, follower_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("BRX","fetchFollowers response:" + response);
                // A null body is toasted the same way, for example "Unfollow failed: HTTP 404".
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    String responseData = response.body().string();

                    try {
                        // Parse the JSON response
                        JSONObject json = new JSONObject(responseData);
                        JSONArray jsonArray = json.getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            new Handler().postDelayed(
                                    () -> {

                                    }, 1000);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("BRX","responseData:" + responseData);

                } catch (IOException e) {
                    // An IOException while reading the body is rethrown unchecked from the
                    // main-thread callback.
                    throw new RuntimeException(e);
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(mContext, "Unfollow failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Keeps members whose lowercased name contains the lowercased query; for example, "an" matches
     * "Dana" and "ANNA". toLowerCase uses the default locale. A null query or a member with a null
     * name throws NullPointerException.
     */
    public void filter(String charText) {
        String query = charText.toLowerCase();
        // After setDetails, data is jarray, so clearing it empties the caller's list too, while
        // aryList keeps the full set.
        data.clear();
        // An empty query restores every member from aryList, duplicates included.
        if (query.length() == 0) {
            data.addAll(aryList);
        }else {
            for (Chatmembers member : aryList) {

                if (member.getName().toLowerCase().contains(query)) {

                    data.add(member);
                }

            }
        }

        notifyDataSetChanged();
    }


}
