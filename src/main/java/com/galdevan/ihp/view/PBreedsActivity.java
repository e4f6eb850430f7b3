/*
 * Lists breeds loaded from the "dog_breeds" endpoint with an alphabet fast scroller and lets the
 * user pick one. initialiseUI must run before loadData, because it creates the list that the
 * adapter shares and that the network callback fills in place. In discovery mode an "All" entry
 * with id -1 is put first. Tapping a thumbnail opens the gallery with that one image. Tapping
 * elsewhere highlights the row and sends a PUT to "update_breed"; on success the choice is stored
 * in the session and the screen closes.
 */
package com.galdevan.ihp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.model.DogBreedInfo;
import com.galdevan.ihp.view.base.BaseActivity;
import com.quavoza.RecyclerViewFastScroller;
import com.quavoza.models.AlphabetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBreedsActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    BreedsAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Holds a breed id, not a list position; onCreate sets it from the intent, and to 0 when the
     * extra is absent.
     */
    private int selectedBreed = -1;
    private boolean isDiscovery = false;

    private List<DogBreedInfo> mDataArray;
    private List<AlphabetItem> mAlphabetItems;
    private KProgressHUD progressHUD;

    RecyclerViewFastScroller fastScroller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbreeds);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("ASSOCIATIONS");

        progressHUD = new KProgressHUD(this);
        // Cancellable lets the user close the spinner with Back; the screen behind is dimmed by
        // half.
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        Intent intent = getIntent();
        selectedBreed = intent.getIntExtra("selected_breed", 0);
        isDiscovery = intent.getBooleanExtra("is_discovery", false);

        initialiseUI();
        loadData();
    }

    /**
     * Builds the fast-scroller entries: for each first character not seen yet, it records the
     * index of that row. So "All", "Akita", "Beagle", "basenji" give A at 0, B at 2 and b at 3,
     * because the comparison is case-sensitive. Rows with a null or blank name get no entry but
     * keep their index.
     */
    protected void initialiseData() {
        List<String> strAlphabets = new ArrayList<String>();
        for (int i = 0; i < mDataArray.size(); i++) {

            String name = mDataArray.get(i).name;
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            String word = name.substring(0, 1);
            if (!strAlphabets.contains(word)) {
                strAlphabets.add(word);
                AlphabetItem mAlphabetItem = new AlphabetItem(i, word, false);
                mAlphabetItems.add(mAlphabetItem);
            }
        }
    }

    protected void initialiseUI() {
        mDataArray = new ArrayList<>();
        mAlphabetItems = new ArrayList<>();

        mRecyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives this same list object, so filling it in loadData and calling
        // notifyDataSetChanged is enough to show the rows.
        mAdapter = new BreedsAdapter(this, mDataArray, selectedBreed);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BreedsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked view's id tells a thumbnail tap from a tap on the rest of the row.
                if (view.getId() == R.id.breed_thumb) {
                    Intent intent = new Intent(PBreedsActivity.this, GalleryViewActivity.class);
                    intent.putExtra("index", 0);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(mDataArray.get(position).image);
                    intent.putExtra("gallery", images);
                    startActivity(intent);

                } else {
                    // The highlight changes before the request is sent, so it shows the new breed
                    // even if the update then fails.
                    mAdapter.mSelectedBreedId = mDataArray.get(position).id;
                    mAdapter.notifyDataSetChanged();
                    updateBreed(position);
                }
            }
        });

        fastScroller = findViewById(R.id.fast_scroller);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(mRecyclerView);
    }

    public void loadData() {
        progressHUD.show();
        // The reply is read as a boolean "error", a "result" array on success and a "message"
        // string otherwise.
        NetworkManager networkManager = new NetworkManager(this, Request.Method.GET, "dog_breeds", null);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();
                try {
                    boolean error = result.getBoolean("error");
                    if (!error) {
                        // Cleared before parsing so a repeated load does not duplicate rows.
                        mDataArray.clear();
                        JSONArray breeds = result.getJSONArray("result");
                        for (int i = 0; i < breeds.length(); i++) {
                            JSONObject object = breeds.getJSONObject(i);
                            DogBreedInfo newItem = new DogBreedInfo(object);
                            mDataArray.add(newItem);
                        }

                        if (isDiscovery) {

                            DogBreedInfo newItem = new DogBreedInfo();
                            newItem.name = "All";
                            newItem.id = -1;
                            // Inserted before initialiseData so the alphabet indexes count the
                            // extra first row.
                            mDataArray.add(0, newItem);
                        }

                        initialiseData();
                        mAdapter.notifyDataSetChanged();

                        if (selectedBreed > -1) {
                            // selectedBreed is a breed id: scroll to the row that holds it
                            for (int i = 0; i < mDataArray.size(); i++) {
                                if (mDataArray.get(i).id == selectedBreed) {
                                    // The loop has no break, so if several rows share the id the
                                    // last one is used; the offset puts that row 500 pixels below
                                    // the top of the list.
                                    mLayoutManager.scrollToPositionWithOffset(i, 500);
                                }
                            }
                        }
                        // Given the items only after initialiseData has filled them.
                        fastScroller.setUpAlphabet(mAlphabetItems);
                    } else {
                        String errorMsg = result.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // On failure only the spinner is dismissed; no message is shown.
                progressHUD.dismiss();
            }
        });
    }

    public void updateBreed(final int position) {
        final DogBreedInfo dogBreedInfo = mDataArray.get(position);

        Map<String, String> params = new HashMap<>();
        // The "All" entry sends "-1" as its breed id.
        params.put("breed", String.valueOf(dogBreedInfo.id));

        progressHUD.show();
        NetworkManager networkManager = new NetworkManager(this, Request.Method.PUT, "update_breed", params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();
                try {
                    boolean error = result.getBoolean("error");
                    if (!error) {
                        // The session is updated only after the server reports no error; finish
                        // then returns to the calling screen.
                        sessionManager.setDiscoveryBreed(dogBreedInfo.id);
                        sessionManager.setDiscoveryBreedName(dogBreedInfo.name);
                        finish();
                    } else {
                        String errorMsg = result.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                progressHUD.dismiss();
            }
        });
    }
}
