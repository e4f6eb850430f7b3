package com.galdevan.ihp.activities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The test being reported, filled in screen by screen: the type (SelectTestActivity), the
 * person's details (RegisterTestActivity), then the consent, result and comments
 * (PublishResultsActivity), which sends them as one request. Text fields start empty because the
 * request parts are built from them.
 */
public class UserTest {
    private static UserTest sInstance;

    public static UserTest shared() {
        if (sInstance == null) {
            synchronized (UserTest.class) {
                sInstance = new UserTest();
            }
        }
        return sInstance;
    }

    public String testType = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String phoneNumber = "";
    public String dateOfBirth = "";
    public String eventName = "";
    public String address1 = "";
    public String address2 = "";
    public String city = "";
    public String state = "";
    public String zip = "";
    public String consent = "";
    public String comments = "";
    public String imagePath = "";
    public String signature = "";
    public boolean testResult;
    public String date = "";

    /** Sets date to now, in UTC, as "yyyy-MM-dd HH:mm:ss". */
    public void setTimeStampInUTC() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = format.format(new Date());
    }
}
