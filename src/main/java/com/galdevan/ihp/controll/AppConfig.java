package com.galdevan.ihp.controll;

import com.galdevan.ihp.AppConstant;

/**
 * The backend's addresses, built on AppConstant's domain.
 */
public class AppConfig {
    public static final String API_HOSTING_URL = "https://" + AppConstant.BASE_DOMAIN + "/";
    // chat support: device tokens and pushes between users and the admin
    public static final String API_SAVE_ADMIN_DEVICE_TOKEN = API_HOSTING_URL + "api/pushnotifications/apiSaveAdminDeviceToken.php";
    public static final String API_DELETE_ADMIN_DEVICE_TOKEN = API_HOSTING_URL + "api/pushnotifications/apiDeleteAdminDeviceToken.php";
    public static final String API_ADMIN_PUSH_NOTIFICATION = API_HOSTING_URL + "api/pushnotifications/apiAdminPushNotification.php";
}
