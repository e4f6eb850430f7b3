/*
 * Holds the service host name and two HTTPS base URLs built from it for API requests.
 */
package com.galdevan.ihp;

public class AppConstant {
    public static final String BASE_DOMAIN="service-host.example";
    public static final String BASE_API_URL = "https://"+BASE_DOMAIN+"/api/webservices/";
    public static final String BASE_API_URL_FOLLOWERS = "https://"+BASE_DOMAIN+"/api/webservice/";
}
