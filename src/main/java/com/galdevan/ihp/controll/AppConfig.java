package com.galdevan.ihp.controll;

import com.galdevan.ihp.AppConstant;

/**
 * The backend's addresses, built on AppConstant's domain.
 */
public class AppConfig {
    public static final String API_HOSTING_URL = "https://" + AppConstant.BASE_DOMAIN + "/";
    /** Base URL of the test results API (RetrofitClient). */
    public static final String TEST_API_URL = API_HOSTING_URL + "api/tests/";
}
