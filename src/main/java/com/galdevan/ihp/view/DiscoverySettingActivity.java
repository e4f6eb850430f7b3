/*
 * Edits the discovery filters kept in the SessionManager: location, radius, dog age range, size,
 * energy, breed, allergy, temperament and interests. The place picker and both sliders write each
 * change to the session as it happens. List-type filters open separate picker activities with
 * is_discovery set and a cell_type ordinal. Because onResume reloads every value from the session,
 * choices made in those screens show up on return. onCreate must run initUI before onResume's
 * loadOptions, since loadOptions writes into the views initUI finds. The static helpers turn the
 * same session values into request parameters and restore their defaults.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.view.base.BaseActivity;

import io.apptik.widget.MultiSlider;

import java.util.HashMap;
import java.util.Map;

public class DiscoverySettingActivity extends BaseActivity implements View.OnClickListener {

    private KProgressHUD progressHUD;
    private SessionManager sessionManager;

    /**
     * Location picked through the place picker, kept as float degrees.
     */
    private float mLatitude = 0f;
    private float mLongitude = 0f;
    /**
     * Search radius in miles; the slider stores hundredths, so a thumb value of 150 means 1.5
     * miles.
     */
    private Float mRadius = 0f;
    /**
     * Size, energy and breed use -1 to mean "All"; otherwise size and energy are indexes into the
     * AppConfig arrays.
     */
    private int mDogSize = -1;
    private int mDogEnergy = -1;
    /**
     * A stored range of 0 to 0 counts as unset and is shown as 0 to 20.
     */
    private int mDogFirstAge = 0;
    private int mDogLastAge = 0;
    private int mDogBreed = -1;
    /**
     * Allergy, temperament and interests are held as the display strings the session returns.
     */
    private String mDogAllergy = "";
    private String mDogTemperament = "";
    private String mInterests = "";

    private TextView txtAddress;
    private TextView txtRadius;
    private TextView txtSize;
    private TextView txtEnergy;
    private TextView txtAge;
    private TextView txtBreed;
    private TextView txtAllergy;
    private TextView txtTemperament;
    private TextView txtInterests;

    private MultiSlider seekBarRadius;
    private MultiSlider seekBarAgeRange;

    /**
     * Request code that onActivityResult matches to recognise the place picker's result.
     */
    int PLACE_PICKER_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar while the settings are shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_discovery_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressHUD = new KProgressHUD(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        sessionManager = SessionManager.getInstance(this);
        sessionManager.currentActivity = this;

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, makes values saved by the picker activities visible
        // when the user returns.
        loadOptions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful place-picker result is handled; a cancelled pick leaves the address
        // and coordinates unchanged.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(data, this);
            String address = (String) place.getAddress();
            LatLng latLng = place.getLatLng();
            mLatitude = (float) latLng.latitude;
            mLongitude = (float) latLng.longitude;
            txtAddress.setText(address);
            // The address and coordinates go to the session at once, so loadOptions and
            // getDiscoveryParams see them without any save step.
            sessionManager.setDiscoveryAddress(address);
            sessionManager.setDiscoveryLat(mLatitude);
            sessionManager.setDiscoveryLng(mLongitude);
        }
    }

    @Override
    public void onClick(View v) {
        // The int view id is widened to long; comparisons with the int R ids still work after
        // widening.
        long id = v.getId();

        if (id == R.id.btnAddress) {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                // A repairable Play services error shows the platform's resolution dialog, with
                // request code 0.
                GoogleApiAvailability.getInstance().showErrorDialogFragment(this, e.getConnectionStatusCode(), 0);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Google Play services is not available", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btnSize || id == R.id.btnEnergy) {
            Intent intent = new Intent(this, PIndustryActivity.class);
            intent.putExtra("is_discovery", true);
            // Size and energy share one picker screen; the CellType ordinal tells it which list to
            // show.
            int cellType = id == R.id.btnSize ? CellType.SIZE.ordinal() : CellType.ENERGY.ordinal();
            intent.putExtra("cell_type", cellType);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        } else if (id == R.id.btnBreed) {
            Intent intent = new Intent(this, PBreedsActivity.class);
            intent.putExtra("is_discovery", true);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        } else if (id == R.id.btnInterest || id == R.id.btnAllergy || id == R.id.btnTemperament) {
            Intent intent = new Intent(this, PInterestActivity.class);
            intent.putExtra("is_discovery", true);
            // Interest, allergy and temperament share one screen: interest maps to INTEREST,
            // allergy to ALLERGY and any other id here to TEMPERAMENT.
            int cellType = id == R.id.btnInterest ? CellType.INTEREST.ordinal() :
                    (id == R.id.btnAllergy ? CellType.ALLERGY.ordinal() : CellType.TEMPERAMENT.ordinal());
            intent.putExtra("cell_type", cellType);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        }
    }

    private void initUI() {
        txtAddress = findViewById(R.id.txtAddress);
        findViewById(R.id.btnAddress).setOnClickListener(this);

        txtRadius = findViewById(R.id.txtRadius);
        seekBarRadius = findViewById(R.id.seekBarRadius);
        seekBarRadius.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Converts hundredths to miles: 2500 gives 25.0, which calcRange shows as "Any",
                // and 10 gives 0.1, shown as "528 feet".
                mRadius = (float) value / 100;
                sessionManager.setDiscoveryDistance(mRadius);
                txtRadius.setText(calcRange(mRadius));
            }
        });

        txtInterests = findViewById(R.id.txtInterest);
        findViewById(R.id.btnInterest).setOnClickListener(this);

        txtAge = findViewById(R.id.txtAgeRange);
        seekBarAgeRange = findViewById(R.id.seekBarAgeRange);
        seekBarAgeRange.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Thumb 0 is the lower age and thumb 1 the upper. Only the moved bound is saved,
                // but the label shows both.
                if (thumbIndex == 0) {
                    mDogFirstAge = value;
                    sessionManager.setDiscoveryFirstAge(mDogFirstAge);
                } else {
                    mDogLastAge = value;
                    sessionManager.setDiscoveryLastAge(mDogLastAge);
                }

                txtAge.setText(String.format("%d - %d", mDogFirstAge, mDogLastAge));
            }
        });

        txtSize = findViewById(R.id.txtSize);
        findViewById(R.id.btnSize).setOnClickListener(this);

        txtBreed = findViewById(R.id.txtBreed);
        findViewById(R.id.btnBreed).setOnClickListener(this);

        txtEnergy = findViewById(R.id.txtEnergy);
        findViewById(R.id.btnEnergy).setOnClickListener(this);

        txtAllergy = findViewById(R.id.txtAllergy);
        findViewById(R.id.btnAllergy).setOnClickListener(this);

        txtTemperament = findViewById(R.id.txtTemperament);
        findViewById(R.id.btnTemperament).setOnClickListener(this);
    }

    private void loadOptions() {
        mLatitude = sessionManager.getDiscoveryLat();
        mLongitude = sessionManager.getDiscoveryLng();
        String address = sessionManager.getDiscoveryAddress();
        mRadius = sessionManager.getDiscoveryDistance();
        mDogSize = sessionManager.getDiscoverySize();
        mDogEnergy = sessionManager.getDiscoveryEnergy();
        mDogFirstAge = sessionManager.getDiscoveryFirstAge();
        mDogLastAge = sessionManager.getDiscoveryLastAge();
        // Applied only to the local copy: the session still holds 0 to 0, and the screen shows 0 -
        // 20.
        if (mDogFirstAge == 0 && mDogLastAge == 0) mDogLastAge = 20;
        mDogBreed = sessionManager.getDiscoveryBreed();
        String breedName = sessionManager.getDiscoveryBreedName();
        mDogAllergy = sessionManager.getDiscoveryAllergy();
        mDogTemperament = sessionManager.getDiscoveryTemperament();
        mInterests = sessionManager.getInterests();


        txtAddress.setText(address);
        txtRadius.setText(calcRange(mRadius));
        // The maximum is set before the thumb so that a stored radius of up to 25 miles, which is
        // 2500 hundredths, lies inside the slider's range.
        seekBarRadius.setMax(2500);
        // Miles back to hundredths with rounding: 1.5 becomes 150.
        seekBarRadius.getThumb(0).setValue(Math.round(mRadius * 100));
        // -1 shows "All"; any other stored value is used directly as an array index.
        txtSize.setText(mDogSize == -1 ? "All" : AppConfig.KDogSize[mDogSize]);
        txtEnergy.setText(mDogEnergy == -1 ? "All" : AppConfig.KDogEnergies[mDogEnergy]);
        txtAge.setText(String.format("%d - %d", mDogFirstAge, mDogLastAge));
        seekBarAgeRange.getThumb(0).setValue(mDogFirstAge);
        seekBarAgeRange.getThumb(1).setValue(mDogLastAge);
        // The breed label comes from the stored name, not from the mDogBreed index.
        txtBreed.setText(breedName);
        txtAllergy.setText(mDogAllergy);
        txtTemperament.setText(mDogTemperament);
        txtInterests.setText(mInterests);
    }

    /**
     * Formats miles for the radius label. Below 0.2 it shows whole feet at 5280 per mile, so 0.1
     * gives "528 feet". From 0.2 up to under 25 it shows one decimal, so 1.5 gives "1.5 mile". At
     * 25 and above it shows "Any".
     */
    private String calcRange(float value) {
        if (value < .2f) {
            return String.format("%d feet", (int) (5280 * value));
        } else if (value < 25) {
            return String.format("%.1f mile", value);
        } else {
            return "Any";
        }
    }

    /**
     * Static so request code can build discovery parameters without this screen. Every value
     * becomes a string, so a radius of 25 becomes "25.0" and an unset size, energy or breed is
     * sent as "-1".
     */
    public static Map<String, String> getDiscoveryParams(Context context) {
        HashMap<String, String> map = new HashMap<>();
        SessionManager sessionManager = SessionManager.getInstance(context);
        map.put("lat", String.valueOf(sessionManager.getDiscoveryLat()));
        map.put("lng", String.valueOf(sessionManager.getDiscoveryLng()));
        map.put("distance", String.valueOf(sessionManager.getDiscoveryDistance()));
        map.put("size", String.valueOf(sessionManager.getDiscoverySize()));
        map.put("energy", String.valueOf(sessionManager.getDiscoveryEnergy()));
        int firstAge = sessionManager.getDiscoveryFirstAge();
        int lastAge = sessionManager.getDiscoveryLastAge();
        // Uses the same 0 and 0 to 20 substitution as loadOptions, so the request matches what the
        // screen displays.
        if (firstAge == 0 && lastAge == 0) lastAge = 20;
        map.put("first_age", String.valueOf(firstAge));
        map.put("last_age", String.valueOf(lastAge));
        map.put("breed", String.valueOf(sessionManager.getDiscoveryBreed()));
        map.put("allergy", sessionManager.getDiscoveryAllergy());
        map.put("temperament", sessionManager.getDiscoveryTemperament());
        map.put("interests", sessionManager.getInterests());
        return map;
    }

    /**
     * Resets the filters: a radius of 25, which calcRange shows as "Any", -1 for size, energy and
     * breed, ages 0 to 20 and empty text filters. Location and address are left untouched.
     */
    public static void setDefaultDiscoveryOptions(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);

        sessionManager.setDiscoveryDistance(25f);
        sessionManager.setDiscoverySize(-1);
        sessionManager.setDiscoveryEnergy(-1);
        sessionManager.setDiscoveryFirstAge(0);
        sessionManager.setDiscoveryLastAge(20);
        sessionManager.setDiscoveryBreed(-1);
        sessionManager.setDiscoveryAllergy("");
        sessionManager.setDiscoveryTemperament("");
        sessionManager.setInterests("");
    }
}
