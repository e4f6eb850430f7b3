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
}
