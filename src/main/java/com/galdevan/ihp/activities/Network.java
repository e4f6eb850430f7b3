/*
 * Declares the Retrofit call that uploads a finished test report as a multipart POST.
 * RetrofitClient resolves submitTest.php against AppConfig.TEST_API_URL, giving API_HOSTING_URL
 * plus api/tests/submitTest.php.
 */
package com.galdevan.ihp.activities;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Network {

    // submit a test result with the picture of the test ("main_img")
    @Multipart
    @POST("submitTest.php")
    Call<ResponseBody> submitTest(@Part("timeStamp") RequestBody timeStamp,
                                  @Part("testType") RequestBody testType,
                                  @Part("firstName") RequestBody firstName,
                                  @Part("lastName") RequestBody lastName,
                                  @Part("email") RequestBody email,
                                  @Part("phoneNumber") RequestBody phoneNumber,
                                  @Part("dateOfBirth") RequestBody dateOfBirth,
                                  @Part("consent") RequestBody consent,
                                  @Part("eventName") RequestBody eventName,
                                  @Part("address1") RequestBody address1,
                                  @Part("address2") RequestBody address2,
                                  @Part("city") RequestBody city,
                                  @Part("state") RequestBody state,
                                  @Part("zip") RequestBody zip,
                                  @Part("testResult") RequestBody testResult,
                                  @Part("comments") RequestBody comments,
                                  @Part("imgFile") RequestBody imgFile,
                                  @Part MultipartBody.Part mainImg);
}
