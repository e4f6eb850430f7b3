/*
 * Lets the user build a list of tags of one of three kinds, chosen by the cell_type intent extra.
 * Tags come from a horizontal suggestion strip or a typed entry, and are removed from a vertical
 * list. initParam sets the suggestions, the limit and the starting selection, and initUI then
 * binds these to the views. In discovery mode, changes stay local and are saved through
 * sessionManager. Otherwise each add or remove sends a PUT of the whole joined list, and the shown
 * list changes only once the server reports no error.
 */
package com.galdevan.ihp.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.model.ProfileInfo;
import com.galdevan.ihp.view.base.BaseActivity;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class PInterestActivity  extends BaseActivity implements AdapterView.OnItemClickListener{

    private EditText txtCustom;
    private Button btnAdd;



    private PInterestAdapter mAdapter;
    private ArrayList<String> mDataArray;
    private ArrayList<String> mSelectedDataArray;
    private ProfileInfo mProfileInfo;
    private TextView txtCounter;
    private ListView mListView;

    /**
     * Sent as the "type" parameter of each tag update: 1 for interests, 2 for temperaments and 3
     * for allergies, as set in initParam.
     */
    private int nFieldType = 0;
    /**
     * Most tags the selection may hold: 10 for interests and 3 for the other two kinds.
     */
    private int nMaxLimit = 10;

    /**
     * When true, edits are kept in sessionManager with no request sent, and "All" is offered as
     * the first suggestion.
     */
    private boolean isDiscovery = false;
    private boolean isSignUp = false;
    /**
     * Ordinal of a CellType; initParam handles only INTEREST, TEMPERAMENT and ALLERGY.
     */
    private int mCellType = CellType.INTEREST.ordinal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pinterest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Your Interests");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initParam();
        initUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the clicked view, not the row. The adapter forwards remove-button taps
        // through performItemClick with the button as the view, so only those reach removeItem,
        // and a tap elsewhere on the row passes the row view and does nothing.
        switch (view.getId()) {
            case R.id.btnRemove1:
                removeItem(position);
                break;

            default:
        }
    }

    private void initParam() {
        mProfileInfo = (ProfileInfo) this.getIntent().getSerializableExtra("user");
        isDiscovery = this.getIntent().getBooleanExtra("is_discovery", false);
        mCellType = this.getIntent().getIntExtra("cell_type", CellType.INTEREST.ordinal());
        isSignUp = this.getIntent().getBooleanExtra("is_sign_up", false);

        if(mCellType == CellType.INTEREST.ordinal()) {
            setTitle("My Interests");
            mDataArray = new ArrayList<>();
            for (int i = 0; i < AppConfig.KInterests.length; i++) {
                mDataArray.add(AppConfig.KInterests[i]);
            }
            // Discovery selections come from the comma-joined string saved in the session, so
            // "Art,Music" gives two entries, while a null or blank string leaves the list empty.
            if (isDiscovery) {
                mDataArray.add(0, "All");
                mSelectedDataArray = new ArrayList<>();
                String strData = sessionManager.getInterests();
                if (strData != null && !strData.trim().equals("")) {
                    String[] arrayData = strData.split(",");
                    for (int i = 0; i < arrayData.length; i++) {
                        mSelectedDataArray.add(arrayData[i]);
                    }
                }
            } else {
                // Outside discovery the profile's own list is used, and if it is null, initUI
                // replaces it with an empty list.
                mSelectedDataArray = mProfileInfo.interests;
            }
            nFieldType = 1;
            nMaxLimit = 10;
            TextView lblComment = findViewById(R.id.txtComment);
            String comment = "Help use show you relevant matches! Enter your fields, skillls or passions (or tap a suggestion..)";
            if(isSignUp) {
                comment += "\n Change your tags anytime by going to My Account > My Profile > Interest Tags";
            }
            lblComment.setText(comment);
        } else if(mCellType == CellType.TEMPERAMENT.ordinal()) {
            setTitle("My Skills");
            mDataArray = new ArrayList<>();
            for (int i = 0; i < AppConfig.KDogTemperaments.length; i++) {
                mDataArray.add(AppConfig.KDogTemperaments[i]);
            }
            nFieldType = 2;
            nMaxLimit = 3;

            if (isDiscovery) {
                mDataArray.add(0, "All");
                mSelectedDataArray = new ArrayList<>();
                String strData = sessionManager.getDiscoveryTemperament();
                if (strData != null && !strData.trim().equals("")) {
                    String[] arrayData = strData.split(",");
                    for (int i = 0; i < arrayData.length; i++) {
                        mSelectedDataArray.add(arrayData[i]);
                    }
                }
            } else {
                mSelectedDataArray = mProfileInfo.dogTemperament;
            }
            // Only the interest kind keeps the settings layout visible.
            findViewById(R.id.layoutSetting).setVisibility(View.INVISIBLE);
        } else if(mCellType == CellType.ALLERGY.ordinal()) {
            setTitle("Conference Topics");
            mDataArray = new ArrayList<>();
            for (int i = 0; i < AppConfig.KDogAllergies.length; i++) {
                mDataArray.add(AppConfig.KDogAllergies[i]);
            }
            nFieldType = 3;
            nMaxLimit = 3;
            if (isDiscovery) {
                mDataArray.add(0, "All");
                mSelectedDataArray = new ArrayList<>();
                String strData = sessionManager.getDiscoveryAllergy();
                if (strData != null && !strData.trim().equals("")) {
                    String[] arrayData = strData.split(",");
                    for (int i = 0; i < arrayData.length; i++) {
                        mSelectedDataArray.add(arrayData[i]);
                    }
                }
            } else {
                mSelectedDataArray = mProfileInfo.dogAllergies;
            }
            findViewById(R.id.layoutSetting).setVisibility(View.INVISIBLE);
        }
    }

    private void initUI(){
        TwoWayView suggestionView = findViewById(R.id.listSuggestion);
        suggestionView.setItemMargin(20);
        // The strip shows mDataArray, and a tap adds that exact string, so in discovery mode
        // position 0 adds "All".
        ArrayAdapter<String> aItems = new ArrayAdapter<String>(this, R.layout.list_adapter_p_suggestion, mDataArray);
        suggestionView.setAdapter(aItems);
        suggestionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addItem(mDataArray.get(position));
            }
        });

        txtCounter = findViewById(R.id.txtCounter);
        setCounterLabel();

        mListView = findViewById(R.id.listView);
        if(mSelectedDataArray == null){
            mSelectedDataArray = new ArrayList<>();
        }
        // The adapter gets the same list object that addItem and removeItem change, so
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new PInterestAdapter(this, mSelectedDataArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String custom = txtCustom.getText().toString();
                addItem(custom);
            }
        });
        // Add stays hidden until the field holds text, and the watcher below toggles it after
        // every edit.
        btnAdd.setVisibility(View.GONE);
        txtCustom = findViewById(R.id.txtCustom);
        txtCustom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(txtCustom.getText().toString().equals("")){
                    btnAdd.setVisibility(View.GONE);
                } else {
                    btnAdd.setVisibility(View.VISIBLE);
                }
            }
        });

        Switch switchPush = findViewById(R.id.switchPush);
        switchPush.setChecked(sessionManager.getNearbyPush());
        switchPush.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionManager.setNearbyPush(isChecked);
            }
        });

        final TextView txtRadius = findViewById(R.id.txtRadius);
        MultiSlider seekBarRadius = findViewById(R.id.seekBarRadius);
        // The range is stored in miles and the slider works in hundredths, so 1.5 becomes thumb
        // value 150.
        float range = sessionManager.getNearbyRange();
        txtRadius.setText(calcRange(range));
        seekBarRadius.getThumb(0).setValue(Math.round(range * 100));

        seekBarRadius.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Each move saves the new range at once; for example, value 10 gives 0.1 and is
                // shown as 528 feet.
                float range = (float) value / 100;
                sessionManager.setNearbyRange(range);
                txtRadius.setText(calcRange(range));
            }
        });
    }

    /**
     * Below 0.2 miles the range is shown in whole feet, with the cast truncating, so 0.1 gives
     * "528 feet". Otherwise it is shown in miles to one decimal, so 1.5 gives "1.5 mile".
     */
    private String calcRange(float range){
        if(range < 0.2f){
            return String.format("%d feet", (int)(5280 * range));
        } else {
            return String.format("%.1f mile", range);
        }
    }

    private void addItem(final String custom){
        // The limit is checked before anything else, so a full list rejects even a tag that is
        // already in it.
        // In discovery mode "All" clears the list, so it passes.
        if(mSelectedDataArray.size() >= nMaxLimit && !(isDiscovery && custom.equalsIgnoreCase("all"))) {
            Toast.makeText(this, String.format("You can't add more than %d", nMaxLimit), Toast.LENGTH_SHORT).show();
            return;
        }

        // Duplicates are dropped silently, and the match is case-sensitive, so "Art" and "art"
        // count as different tags.
        for(int i = 0; i < mSelectedDataArray.size(); i++){
            if(custom.equals(mSelectedDataArray.get(i))){
                return;
            }
        }

        // The request carries the whole list after the add, built on a copy so the shown list
        // changes only once the server accepts it.
        ArrayList<String> temp = new ArrayList<>(mSelectedDataArray);
        temp.add(custom);
        final String strInterests = TextUtils.join(",", temp);

        if(isDiscovery){
            // Discovery mode changes the list at once and saves it locally without a request.
            mSelectedDataArray.add(custom);
            updateDiscoveryOptions(custom, strInterests);
            return;
        }

        Map<String,String> params = new HashMap<String,String>();
        params.put("tags", strInterests);
        params.put("type", String.valueOf(nFieldType));

        // The progress HUD is dismissed on both result and failure, and on failure nothing else
        // changes.
        progressHUD.show();

        NetworkManager networkManager = new NetworkManager(this, Request.Method.PUT, AppConfig.API_TAG_UPDATE_HASH_TAGS, params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {

            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();

                try {
                    boolean error = result.getBoolean("error");
                    if (!error) {
                        mSelectedDataArray.add(custom);
                        // Reaching the limit locks the text field with a red notice, while below
                        // it the field is cleared and re-enabled.
                        if(mSelectedDataArray.size() >= nMaxLimit) {
                            txtCustom.setText("Max reached");
                            txtCustom.setTextColor(Color.RED);
                            txtCustom.setEnabled(false);
                            btnAdd.setVisibility(View.GONE);
                        } else {
                            txtCustom.setText("");
                            txtCustom.setTextColor(Color.BLACK);
                            txtCustom.setEnabled(true);
                            btnAdd.setVisibility(View.GONE);
                        }
                        setCounterLabel();

                        mAdapter.notifyDataSetChanged();
                        // Mirrors the accepted string into the session and into
                        // PersonalInfoActivity.updateHashTags for the current kind.
                        updateUI(strInterests);

                    } else {
                        // On a server error the list is left as it was and the server's message is
                        // shown.
                        String errorMsg = result.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    // A reply lacking the "error" or "message" field ends here with only a stack
                    // trace, leaving the list unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                progressHUD.dismiss();
            }
        });
    }


    /**
     * position indexes mSelectedDataArray. As in addItem, the server path removes the entry only
     * after success, using the position captured now.
     */
    private void removeItem(final int position){
        Map<String,String> params = new HashMap<String,String>();
        ArrayList<String> temp = new ArrayList<>(mSelectedDataArray);
        temp.remove(position);

        final String strInterests = TextUtils.join(",", temp);
        if(isDiscovery) {
            mSelectedDataArray.remove(position);
            // An empty custom string never matches "all", so this call only saves the shorter
            // list.
            updateDiscoveryOptions("", strInterests);
            return;
        }

        params.put("tags", strInterests);
        params.put("type", String.valueOf(nFieldType));
        progressHUD.show();

        NetworkManager networkManager = new NetworkManager(this, Request.Method.PUT, AppConfig.API_TAG_UPDATE_HASH_TAGS, params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {

            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();

                try {
                    boolean error = result.getBoolean("error");
                    if (!error) {
                        mSelectedDataArray.remove(position);
                        // Resets the text field, undoing any "Max reached" lock left by addItem.
                        txtCustom.setText("");
                        txtCustom.setTextColor(Color.BLACK);
                        txtCustom.setEnabled(true);
                        btnAdd.setVisibility(View.GONE);
                        setCounterLabel();

                        mAdapter.notifyDataSetChanged();
                        updateUI(strInterests);

                    } else {
                        String errorMsg = result.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG)
                                .show();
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


    /**
     * custom is the tag just added, or "" for removals. "All", in any case, clears the saved
     * filter for the current kind and closes the screen. Any other value saves options, the joined
     * list, then refreshes the counter and the list.
     */
    private void updateDiscoveryOptions(String custom, String options){
        if(custom.toLowerCase().equals("all")){
            if(mCellType == CellType.INTEREST.ordinal()) {
                sessionManager.setInterests("");
            } else if(mCellType == CellType.TEMPERAMENT.ordinal()) {
                sessionManager.setDiscoveryTemperament("");
            } else if(mCellType == CellType.ALLERGY.ordinal()) {
                sessionManager.setDiscoveryAllergy("");
            }
            finish();
        } else {
            if(mCellType == CellType.INTEREST.ordinal()) {
                sessionManager.setInterests(options);
            } else if(mCellType == CellType.TEMPERAMENT.ordinal()) {
                sessionManager.setDiscoveryTemperament(options);
            } else if(mCellType == CellType.ALLERGY.ordinal()) {
                sessionManager.setDiscoveryAllergy(options);
            }

            setCounterLabel();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any exception thrown while mirroring is caught and ignored, leaving the list and counter
     * already updated.
     */
    private void updateUI(String options){
        try {
            if (mCellType == CellType.TEMPERAMENT.ordinal()) {
                sessionManager.setDiscoveryTemperament(options);
                PersonalInfoActivity.updateHashTags(options, CellType.TEMPERAMENT);
            } else if (mCellType == CellType.ALLERGY.ordinal()) {
                sessionManager.setDiscoveryAllergy(options);
                PersonalInfoActivity.updateHashTags(options, CellType.ALLERGY);
            } else if (mCellType == CellType.INTEREST.ordinal()) {
                sessionManager.setInterests(options);
                PersonalInfoActivity.updateHashTags(options, CellType.INTEREST);
            }
        }catch (Exception e){
        }
    }

    /**
     * Shows text such as "2 out of 3 max", and a null list counts as 0.
     */
    private void setCounterLabel(){
        int size = 0;
        if(mSelectedDataArray != null) size = mSelectedDataArray.size();
        txtCounter.setText(String.format("%d out of %d max", size, nMaxLimit));
    }
}
