/*
 * Keeps a user's account, profile, tracking and notification switches, discovery filters, card
 * details and other values in one private SharedPreferences file. Each value has its own key
 * constant. Every setter writes through one shared editor and commits synchronously before it
 * returns, and every getter reads with a fixed fallback default. A few getters derive their
 * result: the discovery address and coordinates fall back to the default address and location, the
 * discovery distance swaps in 25 for tiny values, and favorites round-trip through a comma-joined
 * string. The public fields near the singleton live only in memory on the instance and are never
 * written to the file.
 */
package com.galdevan.ihp.controll;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

/**
 * The singleton from getInstance and any instance built with the public constructor open the same
 * preferences file by name, so stored values written through one can be read through another.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Sharedpref file name
    private static final String PREF_NAME = "CANNA_CARD";

    /**
     * The string values below are the keys actually written to disk, and several differ from their
     * constant names (APP_KEY is stored as "API_KEY", ENTRIES as "rewards", LEVEL as "dog_age").
     * Changing a string orphans data saved under the old key, while renaming a constant is
     * harmless.
     */
    private static final String USER_ID = "USER_ID";
    private static final String APP_KEY = "API_KEY";
    private static final String ENTRIES = "rewards";
    private static final String LEVEL = "dog_age";

    private static final String LOGIN_STATUS = "login_status";
    private static final String ADMIN_STATUS = "admin_status";
    private static final String LOGIN_KEEP = "login_keep";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String ACCOUNT_TYPE = "account_type";
    private static final String NAME  = "name";
    private static final String PHONE  = "phone";
    private static final String PHOTO  = "photo";

    private static final String RealTime_Track  = "real_time_track";
    private static final String Background_Track  = "background_track";
    private static final String Nearby_Push  = "Nearby_Push";
    private static final String Nearby_Range  = "Nearby_Range";
    private static final String Nearby_Users  = "Nearby_Users";
    private static final String Notification_System = "notification_system";
    private static final String Notification_Reward = "notification_reward";

    private static final String Default_Address = "default_address";
    private static final String Default_Location = "default_location";

    private static final String Shipping_Address = "Shipping_Address";
    private static final String DEVICE_TOKEN = "device_token";

    private static final String IS_UPDATED_PROFILE = "is_updated_profile";
    private static final String First_Name = "first_name";
    private static final String Last_Name = "last_name";
    private static final String Occupation_title = "Occupation_title";
    private static final String Occupation_at = "Occupation_at";
    private static final String Start_Time = "start_time";
    private static final String End_Time = "end_time";
    private static final String INDUSTRY = "industry";
    private static final String INTERESTS = "interests";
    private static final String BIO = "bio";
    private static final String LINK = "link";
    private static final String FAVORITE = "favorite";

    private static final String DiscoveryAddress = "discovery_address";
    private static final String DiscoveryLat = "discovery_lat";
    private static final String DiscoveryLng = "discovery_lng";

    private static final String DiscoveryDistance = "discovery_distance";
    private static final String DiscoverySize = "discovery_size";
    private static final String DiscoveryEnergy = "discovery_energy";
    private static final String DiscoveryFirstAge = "discovery_first_age";
    private static final String DiscoveryLastAge = "discovery_last_age";
    private static final String DiscoveryBreed = "discovery_breed";
    private static final String DiscoveryBreedName = "discovery_breed_name";

    private static final String DiscoveryAllergy = "discovery_allergy";
    private static final String DiscoveryTemperament = "discovery_temperament";

    private static final String Card_Number = "Card_Number";
    private static final String Card_CVC = "Card_CVC";
    private static final String Card_Expiration_Year = "Card_Expiration_Year";
    private static final String Card_Expiration_Month = "Card_Expiration_Month";

    // fees are stored with a "$" prefix
    private static final String FEES = "specific_fee";
    /**
     * setExtraFees adds the same "$" prefix as setFees, so getExtraFees also returns the prefixed
     * text.
     */
    private static final String EXTRA_FEES = "credits";

    /**
     * Every setter reuses the single editor opened here. Each one calls commit straight after its
     * put, so no pending edit is left behind for the next setter to commit by accident.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    private static String TAG = SessionManager.class.getSimpleName();
    private static SessionManager _instance = null;
    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore the argument they are given.
     */
    public static SessionManager getInstance(Context context) {
        if(_instance == null){
            _instance = new SessionManager(context);
        }
        return _instance;
    }
    /**
     * balance, reward, the chat channel, the current activity and the coordinates are plain
     * fields, not preferences. They start at 0 or null for each new instance and are lost when the
     * process ends.
     */
    public float balance = 0;
    public float reward = 0;
    public String currentChatChannelId;

    public Activity currentActivity;
    public double latitude = 0, longitude = 0;

    /**
     * Splits myInterest on commas and looks for an exact, case-sensitive match with no trimming.
     * For example, "Music" against "Art,Music" gives true, but against "Art, Music" it gives false
     * because the piece is " Music". An empty myInterest gives false, and a null one throws a
     * NullPointerException at the first equals call.
     */
    public boolean hasSameInterest(String interest, String myInterest) {
        boolean own = false;
        if(!myInterest.equals("")) {
            String[] arr = myInterest.split(",");
            for(int i=0; i < arr.length; i++) {
                if(interest.equals(arr[i])) {
                    own = true;
                    break;
                }
            }
        }
        return own;
    }

     /**
      * The "$" is added before storing, so "12.50" is saved as "$12.50". getFees returns it with
      * the prefix, or "" if nothing was ever set.
      */
     public void setFees(String val){
        editor.putString(FEES, "$"+val);
        editor.commit();
    }
    public void setExtraFees(String val){
        editor.putString(EXTRA_FEES, "$"+val);
        editor.commit();
    }
    /**
     * "media" is used as a literal key with no constant, so setMedia and getMedia must spell it
     * the same way.
     */
    public void setMedia(String val){
        editor.putString("media", val);
        editor.commit();
    }
    public String getMedia(){
        return pref.getString("media", "");
    }

     public String getFees() {
        return pref.getString(FEES, "");
    }
    public String getExtraFees() {
        return pref.getString(EXTRA_FEES, "");
    }
    /**
     * The log line is written on every call, not only on login.
     */
    public void setAPIKey(String key) {
        editor.putString(APP_KEY, key);
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public String getAPIKey() {
        return pref.getString(APP_KEY, "");
    }

    public void setUserID(int user_id) {
        editor.putInt(USER_ID, user_id);
        editor.commit();
    }

    /**
     * Returns 0 when no user ID has been stored.
     */
    public int getUserID() {
        return pref.getInt(USER_ID, 0);
    }



    /**
     * commit blocks until the write reaches disk and returns a success flag. Every setter in this
     * class ignores that flag, so a failed write goes unnoticed.
     */
    public void setLoginStatus(boolean status) {
        editor.putBoolean(LOGIN_STATUS, status);
        editor.commit();
    }

    public boolean getLoginStatus() {
        return pref.getBoolean(LOGIN_STATUS, false);
    }


    public void setAdminStatus(boolean status) {
        editor.putBoolean(ADMIN_STATUS, status);
        editor.commit();
    }

    public boolean getAdminStatus() {
        return pref.getBoolean(ADMIN_STATUS, false);
    }

    public void setLoginKeep(boolean status) {
        editor.putBoolean(LOGIN_KEEP, status);
        editor.commit();
    }

    public boolean getLoginKeep() {
        // Unlike login and admin status, this flag defaults to true when it was never set.
        return pref.getBoolean(LOGIN_KEEP, true);
    }

    public void setEmail(String value) {
        editor.putString(EMAIL, value);
        editor.commit();
    }

    public String getEmail() {
        return pref.getString(EMAIL, "");
    }

    public void setPassword(String value) {
        editor.putString(PASSWORD, value);
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(PASSWORD, "");
    }

    public void setAccountType(String value) {
        editor.putString(ACCOUNT_TYPE, value);
        editor.commit();
    }

    public String getAccountType() {
        return pref.getString(ACCOUNT_TYPE, "");
    }

    /**
     * Gives true only when logged in and the stored account type is exactly "Dinner Host", matched
     * case-sensitively. A logged-out user gets false even if that type is still stored. Calling
     * equals on the literal keeps a null value from throwing.
     */
    public boolean isDinnerHost() {
        if (!getLoginStatus())
            return false;

        String val = getAccountType();
        return "Dinner Host".equals(val);
    }

    public void setName(String value) {
        editor.putString(NAME, value);
        editor.commit();
    }

    public String getName() {
        return pref.getString(NAME, "");
    }

    public void setPhone(String value) {
        editor.putString(PHONE, value);
        editor.commit();
    }

    public String getPhone() {
        return pref.getString(PHONE, "");
    }

    public void setPhoto(String value) {
        editor.putString(PHOTO, value);
        editor.commit();
    }

    public String getPhoto() {
        return pref.getString(PHOTO, "");
    }

    public void setRealTimeTrack(boolean flag) {
        editor.putBoolean(RealTime_Track, flag);
        editor.commit();
    }

    public boolean getRealTimeTrack() {
        // Both tracking flags default to true, while the notification flags below default to
        // false.
        return pref.getBoolean(RealTime_Track, true);
    }

    public void setBackgroundTrack(boolean flag) {
        editor.putBoolean(Background_Track, flag);
        editor.commit();
    }

    public boolean getBackgroundTrack() {
        return pref.getBoolean(Background_Track, true);
    }

    public void setNotificationSystem(boolean flag) {
        editor.putBoolean(Notification_System, flag);
        editor.commit();
    }

    public boolean getNotificationSystem() {
        return pref.getBoolean(Notification_System, false);
    }
    public void setNotificationReward(boolean flag) {
        editor.putBoolean(Notification_Reward, flag);
        editor.commit();
    }

    public boolean getNotificationReward() {
        return pref.getBoolean(Notification_Reward, false);
    }

    public void setDefaultAddress(String text) {
        editor.putString(Default_Address, text);
        editor.commit();
    }

    public String getDefaultAddress() {
        return pref.getString(Default_Address, "");
    }

    /**
     * getDiscoveryLat and getDiscoveryLng read this string as "lat,lng" and use it only when it
     * splits into exactly two parts.
     */
    public void setDefaultLocation(String text) {
        editor.putString(Default_Location, text);
        editor.commit();
    }

    public String getDefaultLocation() {
        return pref.getString(Default_Location, "");
    }


    public void setIsUpdatedProfile(boolean flag) {
        editor.putBoolean(IS_UPDATED_PROFILE, flag);
        editor.commit();
    }

    public boolean getIsUpdatedProfile() {
        return pref.getBoolean(IS_UPDATED_PROFILE, false);
    }

    public void setFirstName(String value) {
        editor.putString(First_Name, value);
        editor.commit();
    }

    public String getFirstName() {
        return pref.getString(First_Name, "");
    }

    public void setLastName(String value) {
        editor.putString(Last_Name, value);
        editor.commit();
    }

    public String getLastName() {
        return pref.getString(Last_Name, "");
    }

    public void setOccupationTitle(String value) {
        editor.putString(Occupation_title, value);
        editor.commit();
    }

    public String getOccupationTitle() {
        return pref.getString(Occupation_title, "");
    }

    public void setStartTime(String value) {
        editor.putString(Start_Time, value);
        editor.commit();
    }

    public String getStartTime() {
        return pref.getString(Start_Time, "");
    }

    public void setEndTime(String value) {
        editor.putString(End_Time, value);
        editor.commit();
    }

    public String getEndTime() {
        return pref.getString(End_Time, "");
    }

    public void setOccupationAt(String value) {
        editor.putString(Occupation_at, value);
        editor.commit();
    }

    public String getOccupationAt() {
        return pref.getString(Occupation_at, "");
    }

    public void setInterests(String value) {
        editor.putString(INTERESTS, value);
        editor.commit();
    }

    public String getInterests() {
        return pref.getString(INTERESTS, "");
    }

    public void setBio(String value) {
        editor.putString(BIO, value);
        editor.commit();
    }

    public String getBio() {
        return pref.getString(BIO, "");
    }

    public void setIndustry(int value) {
        editor.putInt(INDUSTRY, value);
        editor.commit();
    }

    public int getIndustry() {
        return pref.getInt(INDUSTRY, 0);
    }

    public void setLink(String value) {
        editor.putString(LINK, value);
        editor.commit();
    }

    public String getLink() {
        return pref.getString(LINK, "");
    }


    /**
     * Builds the string by putting a comma before each ID and then dropping the first character.
     * For example, [3, 7] becomes ",3,7" and then "3,7". An empty list stores "", and a null list
     * throws a NullPointerException.
     */
    public void setFavorite(ArrayList<Integer> favorite) {
        String val = "";
        for(int i = 0; i < favorite.size(); i++) {
            val = val + "," + favorite.get(i);
        }
        if(val.length() > 0)
            val = val.substring(1);

        editor.putString(FAVORITE, val);
        editor.commit();
    }

    /**
     * Reverses setFavorite: "3,7" becomes [3, 7], and "" gives an empty list. Any piece that is
     * not an integer, such as "3, 7" with its space, makes parseInt throw a NumberFormatException.
     */
    public ArrayList<Integer> getFavorite() {
        String val = pref.getString(FAVORITE, "");
        ArrayList<Integer> favorite = new ArrayList<>();
        if(val.length() > 0) {
            String[] arr = val.split(",");
            for(int i = 0; i < arr.length; i++) {
                int id = Integer.parseInt(arr[i]);
                favorite.add(id);
            }
        }
        return favorite;
    }

    public void setDeviceToken(String value) {
        editor.putString(DEVICE_TOKEN, value);
        editor.commit();
    }

    /**
     * "xemail" is a literal key with no constant, and it is kept apart from EMAIL.
     */
    public void setXemail(String value) {
        editor.putString("xemail", value);
        editor.commit();
    }

    public String getXemail() {
        return pref.getString("xemail", "");
    }


    public String getDeviceToken() {
        return pref.getString(DEVICE_TOKEN, "");
    }

    public void setDiscoveryAddress(String value) {
        editor.putString(DiscoveryAddress, value);
        editor.commit();
    }

    /**
     * A null default tells "never set" apart from a stored value. Only a key that is absent falls
     * back to the default address, so a stored "" is returned as "".
     */
    public String getDiscoveryAddress() {
        String val = pref.getString(DiscoveryAddress, null);
        if(val == null) {
            return getDefaultAddress();
        }
        return val;
    }

    public void setDiscoveryLat(Float value) {
        editor.putFloat(DiscoveryLat, value);
        editor.commit();
    }

    /**
     * A stored 0 counts as unset, whether it was never written or was saved as exactly 0. In that
     * case the first part of the default location is parsed, so "40.7,-74.0" gives 40.7. If the
     * location does not split into two parts, 0 is returned, and a non-numeric part throws a
     * NumberFormatException.
     */
    public Float getDiscoveryLat() {
        Float val = pref.getFloat(DiscoveryLat, 0f);
        if(val == 0) {
            String location = getDefaultLocation();
            String[] arr = location.split(",");
            if(arr.length == 2) {
                return Float.parseFloat(arr[0]);
            }
        }
        return val;
    }

    public void setDiscoveryLng(Float value) {
        editor.putFloat(DiscoveryLng, value);
        editor.commit();
    }

    /**
     * Works like getDiscoveryLat but parses the second part, so "40.7,-74.0" gives -74.0.
     */
    public Float getDiscoveryLng() {
        Float val = pref.getFloat(DiscoveryLng, 0f);
        if(val == 0) {
            String location = getDefaultLocation();
            String[] arr = location.split(",");
            if(arr.length == 2) {
                return Float.parseFloat(arr[1]);
            }
        }
        return val;
    }

    public void setDiscoveryDistance(Float value) {
        editor.putFloat(DiscoveryDistance, value);
        editor.commit();
    }

    /**
     * The float 0.01f is slightly below the double 0.01, so both the unset default and a stored
     * 0.01f fail the check and become 25. Any stored value under that threshold, such as 0, also
     * becomes 25.
     */
    public Float getDiscoveryDistance() {
        Float val = pref.getFloat(DiscoveryDistance, 0.01f);
        if(val < 0.01)
            val = 25f;
        return val;
    }

    public void setDiscoverySize(int value) {
        editor.putInt(DiscoverySize, value);
        editor.commit();
    }

    public int getDiscoverySize() {
        // Size, energy and breed return -1 when unset, while the two age getters return 0.
        return pref.getInt(DiscoverySize, -1);
    }

    public void setDiscoveryEnergy(int value) {
        editor.putInt(DiscoveryEnergy, value);
        editor.commit();
    }

    public int getDiscoveryEnergy() {
        return pref.getInt(DiscoveryEnergy, -1);
    }

    public void setDiscoveryFirstAge(int value) {
        editor.putInt(DiscoveryFirstAge, value);
        editor.commit();
    }

    public int getDiscoveryFirstAge() {
        return pref.getInt(DiscoveryFirstAge, 0);
    }

    public void setDiscoveryLastAge(int value) {
        editor.putInt(DiscoveryLastAge, value);
        editor.commit();
    }

    public int getDiscoveryLastAge() {
        return pref.getInt(DiscoveryLastAge, 0);
    }

    public void setDiscoveryBreed(int value) {
        editor.putInt(DiscoveryBreed, value);
        editor.commit();
    }

    public int getDiscoveryBreed() {
        return pref.getInt(DiscoveryBreed, -1);
    }

    public void setDiscoveryBreedName(String value) {
        editor.putString(DiscoveryBreedName, value);
        editor.commit();
    }

    public String getDiscoveryBreedName() {
        // The breed name, allergy and temperament filters return "All" when they were never set.
        return pref.getString(DiscoveryBreedName, "All");
    }


    public void setDiscoveryAllergy(String value) {
        editor.putString(DiscoveryAllergy, value);
        editor.commit();
    }

    public String getDiscoveryAllergy() {
        return pref.getString(DiscoveryAllergy, "All");
    }

    public void setDiscoveryTemperament(String value) {
        editor.putString(DiscoveryTemperament, value);
        editor.commit();
    }

    public String getDiscoveryTemperament() {
        return pref.getString(DiscoveryTemperament, "All");
    }

    public void setNearbyPush(boolean flag) {
        editor.putBoolean(Nearby_Push, flag);
        editor.commit();
    }

    public boolean getNearbyPush() {
        return pref.getBoolean(Nearby_Push, false);
    }

    public void setNearbyRange(float range) {
        editor.putFloat(Nearby_Range, range);
        editor.commit();
    }

    public float getNearbyRange() {
        // Returns the 0.01 default as it is, with no substitution like the one in
        // getDiscoveryDistance.
        return pref.getFloat(Nearby_Range, 0.01f);
    }

    /**
     * The value is stored exactly as passed, with no parsing or joining.
     */
    public void setNearbyUsers(String array) {
        editor.putString(Nearby_Users, array);
        editor.commit();
    }

    public String getNearbyUsers() {
        return pref.getString(Nearby_Users, "");
    }

    public void setCardNumber(String value) {
        editor.putString(Card_Number, value);
        editor.commit();
    }

    public String getCardNumber() {
        return pref.getString(Card_Number, "");
    }

    public void setCardCVC(String value) {
        editor.putString(Card_CVC, value);
        editor.commit();
    }

    public String getCardCVC() {
        return pref.getString(Card_CVC, "");
    }

    public void setCardExpirationYear(int value) {
        editor.putInt(Card_Expiration_Year, value);
        editor.commit();
    }

    /**
     * Both expiration fields return 0 when they were never stored.
     */
    public int getCardExpirationYear() {
        return pref.getInt(Card_Expiration_Year, 0);
    }

    public void setCardExpirationMonth(int value) {
        editor.putInt(Card_Expiration_Month, value);
        editor.commit();
    }

    public int getCardExpirationMonth() {
        return pref.getInt(Card_Expiration_Month, 0);
    }

    public void setShippingAddress(String value) {
        editor.putString(Shipping_Address, value);
        editor.commit();
    }

    public String getShippingAddress() {
        return pref.getString(Shipping_Address, "");
    }

    /**
     * Stored under the "rewards" key and returned as raw text, defaulting to "".
     */
    public void setEntries(String value) {
        editor.putString(ENTRIES, value);
        editor.commit();
    }

    public String getEntries() {
        return pref.getString(ENTRIES, "");
    }
    public void setLevel(String value) {
        editor.putString(LEVEL, value);
        editor.commit();
    }

    /**
     * Stored under the "dog_age" key and returned as raw text, defaulting to "".
     */
    public String getLevel() {
        return pref.getString(LEVEL, "");
    }

}
