/*
 * Loads a user's profile from the server and shows it as a list of typed rows, in either a read
 * mode (follow, open links and attachments) or an edit mode (change photo, launch field editors).
 * onCreate reads the intent extras, then initUI calls getProfile, whose response replaces the
 * static mProfileInfo, fills listCellType through resetListCellType and installs a new
 * ProfileAdapter. Taps go through onItemClick, which records the row index that onResume later
 * uses to copy edited values back from SessionManager when its updated-profile flag is set. The
 * photo path runs pickFromGallery, onActivityResult, startCropActivity, handleCropResult and
 * updatePhoto in that order. The static update methods let other screens write into the shared
 * profile; they rely on mProfileInfo and mAdapter, and mAdapter is assigned only after a
 * successful profile or follow response.
 */
package com.galdevan.ihp.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.NetworkManager;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.AppUtils;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.model.EducationInfo;
import com.galdevan.ihp.model.InboxInfo;
import com.galdevan.ihp.model.NeighborhoodInfo;
import com.galdevan.ihp.model.OrganizationInfo;
import com.galdevan.ihp.model.ProfileInfo;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's item click listener in initUI, so every row tap reaches
 * onItemClick.
 */
public class PersonalInfoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "PersonalInfoActivity";

    private KProgressHUD progressHUD;
    /**
     * Row kinds in display order; an adapter position is an index into this list, which both
     * onItemClick and onResume rely on. It is created in initUI and refilled by resetListCellType.
     */
    private ArrayList<CellType> listCellType;
    private static final int REQUEST_CODE_PURCHASE = 1001;

    ListView mListView;

    /**
     * Position of the last tapped row, set by onItemClick; onResume reads it to decide which
     * profile field to refresh after an editor closes.
     */
    private int selectedIndex = 0;

    /**
     * Read from the "inboxInfo" extra. When non-null at creation it enables the message menu and
     * the slide animation on back, and it decides whether resetListCellType builds the full or the
     * filtered read-mode list.
     */
    public InboxInfo mInboxInfo;
    /**
     * Static so the static update methods can refresh it; it is replaced rather than reused
     * whenever a profile or follow response rebuilds the list.
     */
    static ProfileAdapter mAdapter;
    /**
     * From the "is_contact" extra, true when absent. True selects the read-mode row list and tap
     * handling, false the fixed edit-mode list and the editor launches.
     */
    private boolean mIsContact = true;
    /**
     * Starts as the "profileInfo" extra (possibly null) and is replaced by the parsed server
     * profile. It is static so that other activities can change it through the static update
     * methods without a reference to this instance.
     */
    static ProfileInfo mProfileInfo;

    /**
     * Assigned in initUI; static because updatePermanent writes fees and media through it.
     */
    private static SessionManager sessionManager;

    /**
     * Request code for the image chooser, matched in onActivityResult to start cropping.
     */
    private static final int REQUEST_SELECT_PICTURE = 0x01;

    /**
     * Matched in onRequestPermissionsResult so that granting read access retries pickFromGallery.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    private CellType selectedCell;
    /**
     * Set to true by getProfile whenever mIsContact is true; while true, each successful load
     * rebuilds mInboxInfo from the loaded profile.
     */
    public boolean fromAllMembers = false;

    /**
     * Made visible only for a read-mode profile whose account_type equals "Guest Chef".
     */
    private Button paytoChef;

    // Alert dialog manager
    private AlertDialog mAlertDialog;

    /**
     * The extras must be read and progressHUD built before initUI, because initUI sets the title
     * from the extras and getProfile shows the HUD and picks the user id from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated into the
        // fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_personal_info);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        paytoChef = findViewById(R.id.chefpay);
        // Both objects arrive as Serializable extras, so each is a deserialized copy of what the
        // sender put in the intent.
        mInboxInfo = (InboxInfo) getIntent().getSerializableExtra("inboxInfo");
        mProfileInfo = (ProfileInfo) getIntent().getSerializableExtra("profileInfo");
        mIsContact = getIntent().getBooleanExtra("is_contact", true);

        progressHUD = new KProgressHUD(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        initUI();

        // Registers this instance as the session's current activity once setup has finished.
        SessionManager.getInstance(this).currentActivity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        // The menu exists only when an inbox entry was passed in; it holds the message action
        // handled in onOptionsItemSelected.
        if (mInboxInfo != null) {
            getMenuInflater().inflate(R.menu.menu_profile, menu );
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mInboxInfo != null) {
            overridePendingTransition(R.animator.activity_left_to_right, R.animator.activity_right_to_left);
        } else {
            overridePendingTransition(R.animator.activity_fade_in, R.animator.activity_fade_out);
        }
    }

    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        // The up button goes through onBackPressed so that it gets the same exit animation as the
        // back key.
        if (id == android.R.id.home ) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_message) {
            // Opens the conversation for mInboxInfo, which can be null only if the menu item was
            // shown when no inbox entry existed.
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("inboxInfo", mInboxInfo);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // initUI clears this flag, so the first onResume returns here before listCellType has any
        // rows. The flag is also cleared by openBrowser and before the interest and industry
        // editors, and it is set before the breed editor.
        if (!sessionManager.getIsUpdatedProfile()) {
            return;
        }
        // Copies only the field of the row last tapped. Example: the BREED row at position 4 sets
        // selectedIndex to 4; on return, listCellType.get(4) is BREED, so the breed id and name
        // are read back from the session.
        CellType cellType = listCellType.get(selectedIndex);
        if (cellType == CellType.PHOTO) {
            // For the PHOTO row, mUpdatedVariable chooses what to copy: 1 copies the names, 2 the
            // occupation fields, and any other value copies nothing.
            if (mUpdatedVariable == 1) {
                mProfileInfo.firstName = sessionManager.getFirstName();
                mProfileInfo.lastName = sessionManager.getLastName();
            } else if (mUpdatedVariable == 2) {
                mProfileInfo.occupationTitle = sessionManager.getOccupationTitle();
                mProfileInfo.occupationAt = sessionManager.getOccupationAt();
            }
        } else if (cellType == CellType.BIO) {
            mProfileInfo.bio = sessionManager.getBio();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.INDUSTRY) {
            mProfileInfo.industry = sessionManager.getIndustry();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.LINKEDIN) {
            mProfileInfo.linkedIn = sessionManager.getLink();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.WWW) {
            mProfileInfo.www = sessionManager.getLink();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.TWITTER) {
            mProfileInfo.twitter = sessionManager.getLink();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.INSTAGRAM) {
            mProfileInfo.instagram = sessionManager.getLink();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.FACEBOOK) {
            mProfileInfo.facebook = sessionManager.getLink();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.TIME) {
            mProfileInfo.startTime = sessionManager.getStartTime();
            mProfileInfo.endTime = sessionManager.getEndTime();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.BREED) {
            mProfileInfo.dogBreedInfo.id = sessionManager.getDiscoveryBreed();
            mProfileInfo.dogBreedInfo.name = sessionManager.getDiscoveryBreedName();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.SIZE) {
            mProfileInfo.dogSize = sessionManager.getDiscoverySize();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.ENERGY) {
            mProfileInfo.dogEnergy = sessionManager.getDiscoveryEnergy();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.AGE) {
            mProfileInfo.dogAge = sessionManager.getDiscoveryFirstAge();
            mAdapter.notifyDataSetChanged();
        } else if (cellType == CellType.RATE) {
            mProfileInfo.specific_fee = sessionManager.getFees();
        } else if (cellType == CellType.EXTRARATE) {
            mProfileInfo.credits = sessionManager.getExtraFees();
        } else if (cellType == CellType.CONTACTINFO) {
            mProfileInfo.xemail = sessionManager.getXemail();
            mProfileInfo.phone = sessionManager.getPhone();
        } else if (cellType == CellType.MEDIA) {
            mProfileInfo.attachments = sessionManager.getMedia();
        } else if (cellType == CellType.GETPAID){
            mProfileInfo.specific_fee = sessionManager.getFees() ;
            mProfileInfo.credits = sessionManager.getExtraFees();
        }
        // This refresh covers the branches that do not refresh on their own, such as PHOTO, RATE,
        // CONTACTINFO and MEDIA.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses which PHOTO-row fields onResume refreshes; it starts at -1, which matches neither 1
     * nor 2.
     */
    private int mUpdatedVariable = -1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long viewId = view.getId();
        selectedIndex = position;

        CellType cellType = listCellType.get(position);
        // The follow button is handled first in either mode, whatever the row's cell type.
        if (!mIsContact) {
            if (viewId == R.id.btnFollow) {
                // In edit mode a follow tap does nothing without an inbox entry, but it still
                // returns before any cell-type handling.
                if (mInboxInfo != null) {
                    followUser();
                }

                return;
            }
            // Gallery rows ignore taps in both modes.
            if (cellType == CellType.GALLERY) {
                return;
            } else if (viewId == R.id.imgPhoto) {
                // tapping the photo itself does nothing; the edit button changes it
            } else if (viewId == R.id.btnEdit) {
                pickFromGallery();
            } else if (viewId == R.id.btnHelp || cellType == CellType.CONTACTINFO ||
                        viewId == R.id.tvUsername || cellType == CellType.PERMANENT ||
                        cellType == CellType.AGE || cellType == CellType.RATE ||
                        cellType == CellType.EXTRARATE || cellType == CellType.MEDIA) {
                return;
            } else if (cellType == CellType.CITY) {
                Toast.makeText(getApplicationContext(),
                        "Add from My Account > Location Settings",
                        Toast.LENGTH_LONG).show();
            } else if (cellType == CellType.TIME) {
                // time cells are not editable here
            } else if (cellType == CellType.BREED) {
                // The flag is set before launch so that onResume copies the chosen breed id and
                // name from the session on return. The current breed id is passed so the picker
                // can start from it.
                sessionManager.setIsUpdatedProfile(true);
                Intent intent = new Intent(this, PBreedsActivity.class);
                intent.putExtra("selected_breed", mProfileInfo.dogBreedInfo.id);
                startActivity(intent);
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            } else if (cellType == CellType.TEMPERAMENT || cellType == CellType.ALLERGY || cellType == CellType.INTEREST) {
                // The flag is cleared before launch, so onResume copies nothing unless the
                // launched screen sets it again. The cell type is passed as its ordinal, which the
                // receiver must map back with CellType.values().
                sessionManager.setIsUpdatedProfile(false);
                Intent intent = new Intent(this, PInterestActivity.class);
                intent.putExtra("user", mProfileInfo);
                intent.putExtra("cell_type", cellType.ordinal());
                startActivity(intent);
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            } else if (cellType == CellType.INDUSTRY || cellType == CellType.SIZE ||
                    cellType == CellType.ENERGY) {
                // Same launch contract as the interest editor. onResume has SIZE, ENERGY and
                // INDUSTRY branches, which act only if the editor sets the flag.
                sessionManager.setIsUpdatedProfile(false);
                Intent intent = new Intent(this, PIndustryActivity.class);
                intent.putExtra("user", mProfileInfo);
                intent.putExtra("cell_type", cellType.ordinal());
                startActivity(intent);
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        } else {
            if (viewId == R.id.btnFollow) {
                // In read mode a follow tap always toggles the follow state, whether or not an
                // inbox entry exists.
                followUser();
                return;
            }
            if (cellType == CellType.GALLERY) {
                return;
            } else if (cellType == CellType.LINKEDIN) {
                // Each social or web row opens its stored link through openBrowser.
                openBrowser(mProfileInfo.linkedIn);
            } else if (cellType == CellType.WWW) {
                openBrowser(mProfileInfo.www);
            } else if (cellType == CellType.TWITTER) {
                openBrowser(mProfileInfo.twitter);
            } else if (cellType == CellType.INSTAGRAM) {
                openBrowser(mProfileInfo.instagram);
            } else if (cellType == CellType.FACEBOOK) {
                openBrowser(mProfileInfo.facebook);
            } else if (cellType == CellType.MEDIA){
                // Builds a dialog with one button per line of the attachments text. Example:
                // "a\nb" produces buttons "a" and "b", and each opens its own line in the browser.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Open in browswer?");
                final LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                String[] atts = mProfileInfo.attachments.split("\n");
                // The loop variable is final so each anonymous listener captures its own
                // attachment string.
                for(final String attachment:atts){
                    Button titleBox = new Button(this);
                    titleBox.setText(attachment);
                    titleBox.setBackground(ContextCompat.getDrawable(this,R.drawable.signout_button));
                    titleBox.setTextColor(ContextCompat.getColor(this,R.color.black));
                    titleBox.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    titleBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openBrowser(attachment);
                        }
                    });
                    layout.addView(titleBox);
                }
                // Fixes the container width at 300 pixels, with height following the buttons.
                layout.setLayoutParams(new LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT));
                AlertDialog alertDialog = alertDialogBuilder.create();
                // The custom view is set on the created dialog before show, so the buttons appear
                // below the title.
                alertDialog.setView(layout);

                alertDialog.show();
            }
        }
    }

    /**
     * This clears the flag so returning from the browser does not make onResume copy session
     * values into the profile. The link is parsed as stored, with no scheme added.
     * A link no app can open (no scheme, or blank) is reported instead of crashing.
     */
    private void openBrowser(String link) {
        sessionManager.setIsUpdatedProfile(false);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No app can open " + link, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                final Uri selectedUri = data.getData();
                // A chooser result without a data URI is reported to the user instead of being
                // cropped.
                if (selectedUri != null) {
                    startCropActivity(data.getData());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Writes the payment method and account into the shared profile but does not refresh the
     * adapter; the change shows on the next refresh. It needs mProfileInfo to be non-null.
     */
    public static void updateGetPaid(String method, String user) {
        mProfileInfo.account_social_type = method ;
        mProfileInfo.social_id = user ;
    }

    private void initUI() {
        // Clearing the flag here is what makes the first onResume return early, before the
        // asynchronous profile load has filled listCellType.
        sessionManager = SessionManager.getInstance(this);
        sessionManager.setIsUpdatedProfile(false);

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        listCellType = new ArrayList<>();
        // Title preference: the passed profile's first name, then the inbox entry's name, then
        // "ME".
        if (mProfileInfo == null) {
            if (mInboxInfo == null) {
                setTitle("ME");
            } else {
                setTitle(mInboxInfo.name);
            }
        } else {
            setTitle(mProfileInfo.firstName);
        }

        // Starts the asynchronous load; the list stays empty until its response arrives.
        getProfile();
    }

    /**
     * Requests one profile with ratings and, on success, rebuilds the shared profile, the row list
     * and the adapter.
     */
    private void getProfile() {
        Map<String, String> params = new HashMap<>();
        progressHUD.show();

        int userID;
        // User id preference: a passed profile with a non-zero id, then the inbox entry's id, then
        // the session user's own id. Example: a profile with userId 0 plus an inbox entry with
        // userId 42 gives the tag API_TAG_PROFILE + "/42".
        if (mProfileInfo == null || mProfileInfo.userId == 0) {
            if (mInboxInfo == null) {
                userID = sessionManager.getUserID();
            } else {
                userID = mInboxInfo.userId;
            }
        } else {
            userID = mProfileInfo.userId;
        }
        // The anonymous listener can only capture effectively final locals, and userID is assigned
        // in several branches, so a final copy is made.
        final int finalUserID = userID;
        String tag = String.format("%s/%d", AppConfig.API_TAG_PROFILE, userID);
        params.put("query_rating", Boolean.toString(true));
        NetworkManager networkManager = new NetworkManager(this, Request.Method.GET, tag, params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();

                try {

                    // An "error" value of false marks success. A missing key or a missing required
                    // array or object below throws JSONException, which abandons the rest of the
                    // parsing, and the HUD has already been dismissed by then.
                    boolean error = result.getBoolean("error");

                    if (!error) {
                        JSONObject profileObj = result.getJSONObject("profile");

                        mProfileInfo = new ProfileInfo(profileObj);
                        // The parsed profile is stamped with the requested id so that followUser
                        // later posts the same id that was loaded.
                        mProfileInfo.userId = finalUserID;

                        JSONArray videoArr = result.getJSONArray("videos");
                        mProfileInfo.initVideos(videoArr);

                        JSONArray neighArr = result.getJSONArray("neighborhood");
                        mProfileInfo.initNeighborhood(neighArr);

                        JSONArray orgArr = result.getJSONArray("organization");
                        mProfileInfo.initOrganization(orgArr);

                        JSONArray eduArr = result.getJSONArray("education");
                        mProfileInfo.initEducation(eduArr);

                        JSONObject followObj = result.getJSONObject("follow");
                        mProfileInfo.followers = followObj.getInt("follower");
                        mProfileInfo.followeds = followObj.getInt("followed");

                        JSONObject ratingObj = result.getJSONObject("chef_average_rating");
                        // optString is used for the rating fields, so their absence leaves empty
                        // strings instead of aborting the load.
                        mProfileInfo.avg_rating = ratingObj.optString("average_rating");
                        mProfileInfo.count_rating = ratingObj.optString("count");

                        if (mIsContact) {
                            // In read mode "is_follow" equal to 1 means the current user already
                            // follows this profile; in edit mode the flag is always false.
                            mProfileInfo.isFollower = result.getInt("is_follow") == 1;
                            fromAllMembers = true;
                            if(mProfileInfo.account_type.equals("Guest Chef")){
                                paytoChef.setVisibility(View.VISIBLE);
                                paytoChef.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });


                            }
                        } else {
                            mProfileInfo.isFollower = false;
                        }

                        if (fromAllMembers) {
                            // Because read mode always sets fromAllMembers just above, every
                            // read-mode load replaces mInboxInfo before resetListCellType reads it
                            // to choose the filtered row list.
                            mInboxInfo = mProfileInfo.toInboxInfo();
                        }

                        // The row list is built before the adapter, which receives it, and the
                        // address lookup runs last because it refreshes mAdapter.
                        resetListCellType();

                        mAdapter = new ProfileAdapter(getApplicationContext(), mProfileInfo, listCellType, mIsContact);
                        mListView.setAdapter(mAdapter);

                        updateUserCurrentAddress(mProfileInfo.latitude, mProfileInfo.longitude);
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

    private void updateUserCurrentAddress(float latitude, float longitude) {
        // A (0, 0) position is treated as no location and is left alone.
        if (latitude == 0 && longitude == 0) {
            return;
        }

        // In edit mode without real-time tracking, the profile's stored city becomes the session
        // default address and no reverse geocoding is done.
        if (!mIsContact && !sessionManager.getRealTimeTrack()) {
            sessionManager.setDefaultAddress(mProfileInfo.city);
            return;
        }

        Geocoder geocoder = new Geocoder(this);
        String currentAddress = "";
        try {
            // Uses only the first match and writes "street,locality,area,country" into the city
            // field. Any part the geocoder leaves null appears as the text "null" through string
            // concatenation.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            currentAddress = address + "," + city +
                    "," + state + "," + country;
            mProfileInfo.city = currentAddress;
            mAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            // geocoder unavailable; keep the stored city
        }
    }

    /**
     * Uploads the cropped image and, on success, stores its generated name as both the session
     * photo and the profile image.
     */
    private void updatePhoto(final File imageFile) {
        long time = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        // The name combines the user id and the current time in milliseconds; for example, user 7
        // at time 123456 gives "7_profile_123456.jpg". The same name is sent as the "photo"
        // parameter and as the uploaded file's name.
        final String imageName = String.format("%d_profile_%d.jpg", sessionManager.getUserID(), time);
        params.put("photo", imageName);
        params.put("app_name", AppConfig.KAppName);
        params.put("type", "photo");

        ArrayList<File> files = new ArrayList<>();
        files.add(imageFile);

        ArrayList<String> names = new ArrayList<>();
        names.add(imageName);

        progressHUD.show();
        NetworkManager networkManager = new NetworkManager(this, AppConfig.API_TAG_UPLOAD_IMAGE, params, files, names);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();
                try {
                    boolean error = result.getBoolean("error");

                    if (!error) {
                        sessionManager.setPhoto(imageName);
                        mProfileInfo.profileImage = imageName;
                        mAdapter.notifyDataSetChanged();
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

    /**
     * Toggles the follow relationship on the server and then mirrors it locally.
     */
    private void followUser() {
        // Sends 0 to unfollow when already following and 1 to follow otherwise.
        int isFollow = mProfileInfo.isFollower ? 0 : 1;
        Map<String, String> params = new HashMap<>();
        params.put("is_follow", String.valueOf(isFollow));
        params.put("followed_id", String.valueOf(mProfileInfo.userId));
        NetworkManager networkManager = new NetworkManager(this, Request.Method.POST, AppConfig.API_TAG_USERS_FOLLOW, params);
        networkManager.setNetworkListener(new NetworkManager.NetworkListener() {
            @Override
            public void onResult(JSONObject result) {
                progressHUD.dismiss();
                try {
                    boolean error = result.getBoolean("error");

                    if (!error) {
                        // The local state flips only after the server confirms. Example: 10
                        // followers and not following becomes following with 11 followers.
                        mProfileInfo.isFollower = !mProfileInfo.isFollower;
                        if (mProfileInfo.isFollower) {
                            mProfileInfo.followers = mProfileInfo.followers + 1;
                        } else {
                            mProfileInfo.followers = mProfileInfo.followers - 1;
                        }

                        // Rebuilds the adapter instead of only refreshing it, so the row views are
                        // recreated from the updated profile.
                        mAdapter = new ProfileAdapter(getApplicationContext(), mProfileInfo, listCellType, mIsContact);
                        mListView.setAdapter(mAdapter);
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

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Does nothing until a profile exists. Otherwise it rebuilds the list from scratch, which is
     * why it clears first: repeated loads would otherwise append duplicate rows.
     */
    private void resetListCellType() {
        if (mProfileInfo == null) {
            return;
        }

        listCellType.clear();
        if (mIsContact ) {
            // PHOTO is always row 0 in both modes, which updatePhotoView relies on.
            listCellType.add(CellType.PHOTO);
            listCellType.add(CellType.RATING);
            if (mInboxInfo == null) {
                // Without an inbox entry, the list takes every CellType whose ordinal lies between
                // GALLERY and FACEBOOK inclusive, in enum order, whether or not the fields have
                // content.
                for (int i = CellType.GALLERY.ordinal(); i <= CellType.FACEBOOK.ordinal(); i++) {
                    listCellType.add(CellType.values()[i]);
                }
            } else {
                // With an inbox entry, only rows whose fields have content are added.
                if (!AppUtils.isEmpty(mProfileInfo.gallery)) {
                    listCellType.add(CellType.GALLERY);
                }
                if (mProfileInfo.bio.length() > 0) {
                    listCellType.add(CellType.BIO);
                }
                if (mProfileInfo.xemail.length() > 0 || mProfileInfo.phone.length() > 0) {
                    listCellType.add(CellType.CONTACTINFO);
                }
                if (mProfileInfo.specific_fee.length() > 0) {
                    listCellType.add(CellType.RATE);
                }
                if (mProfileInfo.credits.length() > 0) {
                    listCellType.add(CellType.EXTRARATE);
                }
                if (mProfileInfo.attachments.length() > 0) {
                    listCellType.add(CellType.MEDIA);
                }

                if(mProfileInfo.account_social_type.length() > 0){
                    listCellType.add(CellType.GETPAID);
                }

                // Link rows are collected first so that the LINK header appears only when at least
                // one link exists. Example: only linkedIn and twitter set appends LINK, LINKEDIN,
                // TWITTER.
                ArrayList<CellType> links = new ArrayList<>();
                if (mProfileInfo.linkedIn.length() > 0) {
                    links.add(CellType.LINKEDIN);
                }
                if (mProfileInfo.www.length() > 0) {
                    links.add(CellType.WWW);
                }
                if (mProfileInfo.twitter.length() > 0) {
                    links.add(CellType.TWITTER);
                }
                if (mProfileInfo.instagram.length() > 0) {
                    links.add(CellType.INSTAGRAM);
                }
                if (mProfileInfo.facebook.length() > 0) {
                    links.add(CellType.FACEBOOK);
                }

                if (links.size() > 0) {
                    listCellType.add(CellType.LINK);
                    listCellType.addAll(links);
                }
            }
        } else {
            // Edit mode always shows the same fifteen rows, so even empty fields can be tapped and
            // edited.
            listCellType.add(CellType.PHOTO);
            listCellType.add(CellType.RATING);
            listCellType.add(CellType.GALLERY);
            listCellType.add(CellType.BIO);
            listCellType.add(CellType.CONTACTINFO);
            listCellType.add(CellType.RATE);
            listCellType.add(CellType.EXTRARATE);
            listCellType.add(CellType.MEDIA);
            listCellType.add(CellType.GETPAID);
            listCellType.add(CellType.LINK);
            listCellType.add(CellType.LINKEDIN);
            listCellType.add(CellType.WWW);
            listCellType.add(CellType.TWITTER);
            listCellType.add(CellType.INSTAGRAM);
            listCellType.add(CellType.FACEBOOK);
        }
    }

    private void pickFromGallery() {
        // Without read access it requests the permission and returns; onRequestPermissionsResult
        // calls back here after a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // Asks for any openable image through a chooser; the result comes back to
            // onActivityResult under REQUEST_SELECT_PICTURE.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_SELECT_PICTURE);
        }
    }

    private void startCropActivity(Uri uri) {
        long time = System.currentTimeMillis();

        // The crop output goes to the app cache dir under a name built from the user id and time,
        // so each crop writes a new file.
        final String destinationFileName = String.format("%d_category_%d.jpg", sessionManager.getUserID(), time);

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        // Applies the size limits first and the UI options second; each returns the configured
        // UCrop.
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        uCrop.start(this);
    }

    private UCrop basisConfig(@NonNull UCrop uCrop) {

         // Requests a square crop and limits the result to at most 300 by 300 pixels.
         uCrop = uCrop.withAspectRatio(1, 1).withMaxResultSize(300, 300);

        return uCrop;
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // JPEG at quality 100, with the bottom controls hidden, free-style crop enabled and a
        // circular dimmed overlay.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);

        options.setFreeStyleCropEnabled(true);
        options.setCircleDimmedLayer(true);

        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);

        if (resultUri != null) {
            // The output is the file URI given in startCropActivity, so its path is the cached
            // file. The new image is shown locally before the upload starts.
            File imageFile = new File(resultUri.getPath());
            updatePhotoView(resultUri);
            updatePhoto(imageFile);
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void updatePhotoView(Uri imgUri) {
        // The photo row is adapter position 0. getChildAt takes an index relative to the first
        // visible row, so once the list has scrolled past row 0 the index becomes negative, no
        // view is returned, and the method returns.
        int index = 0;
        View v = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
        if (v == null) {
            return;
        }
        CircleImageView imgPhoto = v.findViewById(R.id.imgPhoto);
        // Clearing the image first makes the view reload even if the new URI equals the one
        // already shown.
        imgPhoto.setImageURI(null);
        imgPhoto.setImageURI(imgUri);
    }

    private void handleCropError(@NonNull Intent result) {
        // Logs and shows the cropper's error message, or a generic message when it supplies none.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the permission, first showing the rationale dialog when Android asks for it.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A positive answer to the rationale dialog sends the permission
                            // request; the negative button has no listener and only closes the
                            // dialog.
                            ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.ok), null, getString(R.string.update_linkedin_app_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * This is a helper method to create and display a generic alert dialog
     */
    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);

        // builder.show creates and displays the dialog, and the reference is kept in mAlertDialog.
        mAlertDialog = builder.show();
    }

    /**
     * cellType is a CellType ordinal. For AGE the text must be a decimal integer, or parseInt
     * throws NumberFormatException. RATE, EXTRARATE and MEDIA are also saved to the session,
     * PERMANENT and AGE only in memory, and any other ordinal only triggers a refresh.
     */
    public static void updatePermanent(String permanent, int cellType) {
        if (cellType == CellType.AGE.ordinal()) {
            mProfileInfo.dogAge = Integer.parseInt(permanent);
        } else if (cellType == CellType.PERMANENT.ordinal()) {
            mProfileInfo.permanent = permanent;
        } else if (cellType == CellType.RATE.ordinal()) {
            sessionManager.setFees(permanent);
            mProfileInfo.specific_fee = sessionManager.getFees();
        } else if (cellType == CellType.EXTRARATE.ordinal()) {
            sessionManager.setExtraFees(permanent);
            mProfileInfo.credits = sessionManager.getExtraFees();
        } else if (cellType == CellType.MEDIA.ordinal()) {
            sessionManager.setMedia(permanent);
            mProfileInfo.attachments = permanent;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * This setter and the ones below replace a whole list on the shared profile and refresh the
     * list view. They need mProfileInfo and mAdapter to be set.
     */
    public static void updateNeighborhood(ArrayList<NeighborhoodInfo> neighborhoodInfos) {
        mProfileInfo.neighborhoods = neighborhoodInfos;
        mAdapter.notifyDataSetChanged();
    }

    public static void updateLookingFor(ArrayList<Integer> lookingFor) {
        mProfileInfo.lookingFor = lookingFor;
        mAdapter.notifyDataSetChanged();
    }

    public static void updateMeetingWays(ArrayList<Integer> meetingWay) {
        mProfileInfo.meetingWay = meetingWay;
        mAdapter.notifyDataSetChanged();
    }

    public static void updateOrganizations(ArrayList<OrganizationInfo> organizationInfos) {
        mProfileInfo.organizations = organizationInfos;
        mAdapter.notifyDataSetChanged();
    }

    public static void updateEducations(ArrayList<EducationInfo> educationInfos) {
        mProfileInfo.educations = educationInfos;
        mAdapter.notifyDataSetChanged();
    }

    public static void updateGallery(ArrayList<String> images) {
        mProfileInfo.gallery = images;
        mAdapter.notifyDataSetChanged();
    }

    public static void updateHashTags(String tags, CellType cellType) {
        // Splits on commas without trimming, so "a, b" gives "a" and " b". The existing list is
        // emptied and refilled in place rather than replaced. Other cell types only trigger a
        // refresh.
        String[] si = tags.split(",");

        if (cellType == CellType.INTEREST) {
            mProfileInfo.interests.clear();
            mProfileInfo.interests.addAll(Arrays.asList(si));
        } else if (cellType == CellType.TEMPERAMENT) {
            mProfileInfo.dogTemperament.clear();
            mProfileInfo.dogTemperament.addAll(Arrays.asList(si));
        } else if (cellType == CellType.ALLERGY) {
            mProfileInfo.dogAllergies.clear();
            mProfileInfo.dogAllergies.addAll(Arrays.asList(si));
        }

        mAdapter.notifyDataSetChanged();
    }
}
