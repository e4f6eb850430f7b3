package com.galdevan.ihp.controll;

import com.galdevan.ihp.AppConstant;

/**
 * The backend's addresses, built on AppConstant's domain.
 */
public class AppConfig {
    public static final String API_HOSTING_URL = "https://" + AppConstant.BASE_DOMAIN + "/";
    /** Base URL of the test results API (RetrofitClient). */
    public static final String TEST_API_URL = API_HOSTING_URL + "api/tests/";
    // chat support: device tokens and pushes between users and the admin
    public static final String API_SAVE_ADMIN_DEVICE_TOKEN = API_HOSTING_URL + "api/pushnotifications/apiSaveAdminDeviceToken.php";
    public static final String API_DELETE_ADMIN_DEVICE_TOKEN = API_HOSTING_URL + "api/pushnotifications/apiDeleteAdminDeviceToken.php";
    public static final String API_ADMIN_PUSH_NOTIFICATION = API_HOSTING_URL + "api/pushnotifications/apiAdminPushNotification.php";

    // NetworkManager calls API_URL + tag
    public static final String API_URL = AppConstant.BASE_API_URL;
    public static final String API_TAG_PROFILE = "profile";
    public static final String API_TAG_USERS_FOLLOW = "users_follow";
    public static final String API_TAG_UPDATE_STATIC_OPTIONS = "update_static_options";
    public static final String API_TAG_UPDATE_HASH_TAGS = "update_hash_tags";
    public static final String API_TAG_UPDATE_INTEREST = "update_interest";
    public static final String API_TAG_UPLOAD_IMAGE = "upload_image";
    public static final String API_TAG_MESSAGES = "messages";
    public static final String API_TAG_INBOX = "inbox";
    public static final String API_TAG_BLOCK_USER = "block_user";

    public static final String KAppName = "ihp";

    /** Where an uploaded image (or file) is served, by its stored name. */
    public static String downloadUrl(String name) {
        return API_HOSTING_URL + "uploads/" + name;
    }

    // Profile option lists; a stored option is an index into its list.
    public static final String[] KLookingFors = {"Friends", "Mentoring", "Business partners", "Jobs"};
    // "Networking status"
    public static final String[] KDogSize = {"Open to connect", "Looking for a mentor", "Hiring", "Looking for work"};
    // "Education"
    public static final String[] KDogEnergies = {"High school", "College", "Bachelor", "Master", "Doctorate"};
    // "My Skills"
    public static final String[] KDogTemperaments = {"Design", "Engineering", "Marketing", "Sales", "Writing", "Management"};
    // "Conference Topics"
    public static final String[] KDogAllergies = {"AI", "Cloud", "Mobile", "Security", "Startups"};
    // "My Interests"
    public static final String[] KInterests = {"Art", "Music", "Travel", "Sports", "Reading", "Cooking",
            "Photography", "Gaming", "Hiking", "Film", "Tech", "Fitness"};
}
