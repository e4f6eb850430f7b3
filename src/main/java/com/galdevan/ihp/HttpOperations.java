/*
 * Declares the app's HTTP endpoints as a Retrofit interface: a Retrofit instance builds the
 * implementation, and each method returns a Call that does nothing until it is executed or
 * enqueued. Most endpoints are GET requests to index.php, with the command fixed in the path and
 * the method's arguments added as further query parameters. The device-token, device-account,
 * forgotten-PIN and kid-device calls instead POST form-encoded fields to their own PHP scripts.
 * Responses come back raw as ResponseBody, except getStars, which needs a String converter, and
 * getUpdates and getEvents, which need a converter that turns the body into a map of string keys
 * to lists.
 */
package com.galdevan.ihp;

import com.galdevan.ihp.model.Event;
import com.galdevan.ihp.model.Update;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Relative paths resolve against the base URL of the Retrofit instance that creates this
 * interface. A fixed query in the path is kept and the annotated arguments follow it, so
 * getUserBalance(5, "x") requests index.php?command=UserBalances&user_id=5&email=x, with int
 * arguments sent as decimal text. Retrofit leaves out any query parameter or form field whose
 * argument is null. getStars passes its command as an argument instead of fixing it in the path.
 * updateDeviceinfo and updateRewardsData send the same UpdateUserDeviceinfo command with different
 * parameter sets.
 */
public interface HttpOperations {

    // get stars for a device
    @GET("index.php")
    Call<String> getStars(@Query("command") String command, @Query("devid") String devid);
    // get api url path
    @GET("index.php?command=APIUrl")
    Call<ResponseBody> getAPIUrl();
    // get api url path
    @GET("index.php?command=APIUrl2")
    Call<ResponseBody> getAPIUrl2();
    // get user balance
    @GET("index.php?command=UserBalances")
    Call<ResponseBody> getUserBalance(@Query("user_id") int user_id, @Query("email") String email);
    // get list of followers from api
    @GET("index.php?command=Followers")
    Call<ResponseBody> fetchFollowers(@Query("account_id") int account_id);
    // follow a user from api
    @GET("index.php?command=followAccount")
    Call<ResponseBody> followAccount(@Query("account_id") int account_id,@Query("follower_id") int follower_id);
    // add accountId and followerId of user want to unfollow
    @GET("index.php?command=unfollowAccount")
    Call<ResponseBody> unfollowAccount(@Query("account_id") int account_id,@Query("follower_id") int follower_id);
    // save fcm token attached with device_id
    @GET("index.php?command=StoreFCMToken")
    Call<ResponseBody> saveFCMToken(@Query("udid") String deviceId, @Query("token") String token, @Query("app_id") int appId, @Query("device_os") String deviceOS,@Query("email") String email,@Query("phone") String phone);
    // save fcm token = 2
    @FormUrlEncoded
    @POST("apiDeviceToken.php")
    Call<ResponseBody> saveFCMToken2(@Field("deviceToken") String deviceToken,
                                          @Field("deviceOS") String deviceOS,
                                          @Field("deviceId") String deviceId,
                                          @Field("app_id") int appId,
                                          @Field("email") String email,
                                          @Field("phone") String phone);
    // save device account
    @FormUrlEncoded
    @POST("apiDeviceAccounts.php")
    Call<ResponseBody> apiDeviceAccounts(@Field("deviceToken") String deviceToken,
                                   @Field("deviceOS") String deviceOS,
                                   @Field("deviceId") String deviceId,
                                   @Field("app_id") int appId,
                                   @Field("email") String email,
                                   @Field("phone") String phone,
                                   @Field("pin") String pin,
                                   @Field("childname") String childname,
                                   @Field("stars") String stars,
                                   @Field("usedstars") String usedstars,
                                   @Field("verifycode") String verifycode,
                                   @Field("enteredcode") String enteredcode,
                                   @Field("devicedescrip") String devicedescrip,
                                   @Field("starsoverride") String starsoverride);

    // forgotten pin request
    @FormUrlEncoded
    @POST("apiDeviceForgot.php")
    Call<ResponseBody> apiDeviceForgot(@Field("deviceToken") String deviceToken,
                                         @Field("deviceOS") String deviceOS,
                                         @Field("deviceId") String deviceId,
                                         @Field("app_id") int appId,
                                         @Field("email") String email,
                                         @Field("phone") String phone,
                                         @Field("pin") String pin,
                                         @Field("childname") String childname,
                                         @Field("stars") String stars,
                                         @Field("usedstars") String usedstars,
                                         @Field("verifycode") String verifycode);
    // save kid device
    @FormUrlEncoded
    @POST("apiDeviceKid.php")
    Call<ResponseBody> apiDeviceKid(@Field("deviceToken") String deviceToken,
                                         @Field("deviceOS") String deviceOS,
                                         @Field("deviceId") String deviceId,
                                         @Field("app_id") int appId,
                                         @Field("email") String email,
                                         @Field("phone") String phone,
                                         @Field("devicedescrip") String devicedescrip,
                                         @Field("starsoverride") String starsoverride,
                                         @Field("childname") String childname);

    // Updateuserdeviceinfo with email, device type, device guid and user push id
    @GET("index.php?command=UpdateUserDeviceinfo")
    Call<ResponseBody> updateDeviceinfo(@Query("email") String email, @Query("app_version") String app_version,
                                        @Query("device_model") String device_model, @Query("device_id") String device_id,
                                        @Query("deviceType") String deviceType, @Query("user_push_id") String user_push_id,
                                        @Query("customer_ip") String customer_ip);

    // Fetch api for InsertPageView
    @GET("index.php?command=InsertPageView")
    Call<ResponseBody> updatePageView(@Query("email") String email, @Query("page") String page,
                                                @Query("item_id") String item_id, @Query("app_version") String app_version,
                                                @Query("device_model") String device_model, @Query("device_id") String device_id,
                                                @Query("deviceType") String deviceType, @Query("user_push_id") String user_push_id,
                                                @Query("device_type") String device_type);

    // Updateuserdeviceinfo
    @GET("index.php?command=UpdateUserDeviceinfo")
    Call<ResponseBody> updateRewardsData(@Query("devid1Name") String devid1Name, @Query("devid1") String devid1, @Query("devid2Name") String devid2Name, @Query("devid2") String devid2);

    // Get Updates List
    @GET("index.php?command=getUpdates")
    Call<Map<String, List<Update>>> getUpdates(@Query("user_id") String userId);

    // Get Events List
    @GET("index.php?command=getEvents")
    Call<Map<String, List<Event>>> getEvents();

}
