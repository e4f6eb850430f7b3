/*
 * Shows a single-choice list for one profile field (industry, a size list or an energy list),
 * chosen by the "cell_type" intent extra, and saves the row the user taps. In discovery mode an
 * "All" row is put first, so every stored value is the row position minus one, and the choice is
 * written to SessionManager locally before the screen closes. Otherwise the position and a field
 * code go to the server in a PUT request through NetworkManager. On success the session is updated
 * and the screen closes; on an error reply the server message is shown as a toast. onCreate reads
 * the intent extras before initUI, which depends on them.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.model.ProfileInfo;
import com.galdevan.ihp.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PIndustryActivity extends BaseActivity {
    /**
     * Sent to the server as the "type" parameter; it stays 0 if the cell type matches none of the
     * three branches.
     */
    private int nFieldType = 0; // 1: industry, 2: size, 3: energy
    private ProfileInfo mProfileInfo;
    private SessionManager sessionManager;
    private int selectedIndex;
    private boolean isDiscovery = false;
    /**
     * Compared with CellType ordinals; the "cell_type" intent extra replaces this default in
     * onCreate.
     */
    private int mCellType = CellType.INDUSTRY.ordinal();
    /**
     * Row labels; in discovery mode index 0 is the added "All" row.
     */
    private ArrayList<String> mIndustries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pindustry);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initUI reads this profile for industry and for non-discovery size or energy, so those
        // cases need the "user" extra.
        mProfileInfo = (ProfileInfo) getIntent().getSerializableExtra("user");
        isDiscovery = getIntent().getBooleanExtra("is_discovery", false);
        mCellType = getIntent().getIntExtra("cell_type", CellType.INDUSTRY.ordinal());
        sessionManager = SessionManager.getInstance(this);

        initUI();
    }

    private void initUI() {
        if (mCellType == CellType.INDUSTRY.ordinal()) {
            this.setTitle("My Industry");
            // The stored industry value is used directly as the row index.
            selectedIndex = mProfileInfo.industry;
            mIndustries = mProfileInfo.getIndustries(this);
            nFieldType = 1;
        } else if (mCellType == CellType.SIZE.ordinal()) {
            this.setTitle("Networking status");
            mIndustries = new ArrayList<String>();
            // The labels are copied into a new list, so "All" can be inserted without changing the
            // AppConfig array.
            for (int ii = 0 ; ii < AppConfig.KDogSize.length ; ii++) {
                mIndustries.add(AppConfig.KDogSize[ii]);
            }
            nFieldType = 2;
            if (isDiscovery) {
                // The stored discovery value excludes the "All" row: a stored -1 selects row 0
                // ("All"), and a stored 2 selects row 3.
                mIndustries.add(0, "All");
                selectedIndex = sessionManager.getDiscoverySize() + 1;
            } else {
                selectedIndex = mProfileInfo.dogSize;
            }
        } else if (mCellType == CellType.ENERGY.ordinal()) {
            this.setTitle("Edution");
            mIndustries = new ArrayList<String>();
            for (int ii = 0 ; ii < AppConfig.KDogEnergies.length ; ii++) {
                mIndustries.add(AppConfig.KDogEnergies[ii]);
            }
            nFieldType = 3;
            if (isDiscovery) {
                mIndustries.add(0, "All");
                selectedIndex = sessionManager.getDiscoveryEnergy() + 1;
            } else {
                selectedIndex = mProfileInfo.dogEnergy;
            }
        }

        ListView listView = findViewById(R.id.listView);
        // The adapter gets the same index, so the check mark is on the current value when the list
        // opens.
        final PIndustryAdapter adapter = new PIndustryAdapter(this, mIndustries, selectedIndex);
        listView.setAdapter(adapter);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The check moves at once through the adapter's public field, before any save
                // finishes.
                adapter.mSelectedIndex = position;
                adapter.notifyDataSetChanged();
                if (isDiscovery) {
                    updateDiscoveryOptions(position);
                } else {
                    updateIndustry(position);
                }
            }
        });

        // Scrolls the list so that the preselected row is in view.
        listView.setSelection(selectedIndex);
    }

    /**
     * Subtracting one undoes the "All" offset: tapping "All" (row 0) stores -1 and tapping row 2
     * stores 1. No request is sent before the screen closes.
     */
    private void updateDiscoveryOptions(final int position) {
        if (mCellType == CellType.SIZE.ordinal()) {
            sessionManager.setDiscoverySize(position - 1);
        } else if (mCellType == CellType.ENERGY.ordinal()) {
            sessionManager.setDiscoveryEnergy(position - 1);
        }
        finish();
    }

    private void updateIndustry(final int position) {
        Map<String, String> params = new HashMap<>();
        // Both values are sent as strings; for example, tapping row 2 of the size list sends
        // option "2" and type "2".
        params.put("option", String.valueOf(position));
        params.put("type", String.valueOf(nFieldType));

        // The progress indicator from BaseActivity stays up until onResult or onFail dismisses it.
        progressHUD.show();
        NetworkManager networkManager = new NetworkManager(this, Request.Method.PUT, AppConfig.API_TAG_UPDATE_STATIC_OPTIONS, params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject response) {
                progressHUD.dismiss();
                try {
                    // A reply without an "error" boolean throws JSONException, which is only
                    // printed, so the screen stays open.
                    boolean error = response.getBoolean("error");
                    if (!error) {
                        // No "All" row exists outside discovery mode, so the raw position is
                        // stored without any offset.
                        sessionManager.setIsUpdatedProfile(true);
                        if (mCellType == CellType.INDUSTRY.ordinal()) {
                            sessionManager.setIndustry(position);
                        } else if (mCellType == CellType.SIZE.ordinal()) {
                            sessionManager.setDiscoverySize(position);
                        } else if (mCellType == CellType.ENERGY.ordinal()) {
                            sessionManager.setDiscoveryEnergy(position);
                        }
                        finish();
                    } else {
                        // The screen stays open after the toast, so the user can choose again.
                        String error_msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // A failure only hides the progress indicator; the check mark stays on the tapped
                // row even though nothing was saved.
                progressHUD.dismiss();
            }
        });
    }
}
