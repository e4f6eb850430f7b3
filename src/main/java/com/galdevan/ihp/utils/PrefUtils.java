/*
 * Static helpers that read and write the app's default SharedPreferences, reached through
 * AppController.getInstance() so that no caller needs a Context. The named accessors map each
 * setting to a fixed key and delegate to the typed save and get helpers. Reads fall back to the
 * given default, which is an empty string for every named string setting. Setters use apply, so a
 * read right after a write sees the new value while the disk write finishes in the background;
 * removeKey uses commit instead and blocks until written.
 */
package com.galdevan.ihp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdevan.ihp.controll.AppController;

public class PrefUtils {

    public static boolean isTutorialShown(){
        return true;
    }

    public static void markTutorialsShown(){
        saveBoolean("prefs_is_tutorials_shown",true);
    }

    public static String getUserChannelId() {
        return getString("prefs_chat_support_private_admin_user_channel_id","");
    }

    public static  void saveUserChannelId(String channelId) {
        saveString("prefs_chat_support_private_admin_user_channel_id",channelId);
    }

    public static String getName(final Context context)
    {
        return getString("prefs__name", "");
    }



    public static void setName(final Context context,final String name)
    {
        saveString("prefs__name", name);

    }

    /**
     * Overloaded by arity: the one-argument forms of submissionName, submissionEmail and
     * submissionPhone store a value, and the no-argument forms read it back or return an empty
     * string if it was never saved.
     */
    public static  void submissionName(String name)
    {
        saveString("prefs__submission_name", name);
    }

    public static  String submissionName()
    {
        return getString("prefs__submission_name", "");
    }

    public static  void submissionEmail(String email)
    {
        saveString("prefs__submission_email", email);
    }

    public static  String submissionEmail()
    {
        return getString("prefs__submission_email", "");
    }

    public static  void submissionPhone(String phone)
    {
        saveString("prefs__submission_phone", phone);
    }

    public static  String submissionPhone()
    {
        return getString("prefs__submission_phone", "");
    }

    public static  void saveLastFcmToken(String token)
    {
        // Stored under the plain key "regId", outside the "prefs_" naming the other settings use.
        saveString("regId",token);
    }

    public static void saveString(String key,String value){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        sharedPreferences.edit().putString(key,value).apply();


    }

    /**
     * SharedPreferences.getString throws ClassCastException if the key holds a non-string value,
     * such as one written by saveBoolean or saveInt.
     */
    public static String getString(String key,String defaultValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        return sharedPreferences.getString(key,defaultValue);
    }

    private static  void saveBoolean(String key,boolean value){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        sharedPreferences.edit().putBoolean(key,value).apply();


    }

    private static boolean getBoolean(String key,boolean defaultValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        return sharedPreferences.getBoolean(key,defaultValue);
    }

    /**
     * Reports presence regardless of the stored type, so a key saved as an empty string or false
     * still counts as present.
     */
    private static boolean hasKey(String key) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        return sharedPreferences.contains(key);
    }

    private static void saveInt(String key, int value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        sharedPreferences.edit().putInt(key,value).apply();

    }

    private static int getInt(String key,int defaultValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        return sharedPreferences.getInt(key,defaultValue);

    }

    private static void saveLong(String key, long value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        sharedPreferences.edit().putLong(key,value).apply();


    }

    private static long getLong(String key, long defaultValue) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        return sharedPreferences.getLong(key,defaultValue);

    }

    private static void removeKey(String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        // commit writes synchronously and returns whether it succeeded, and that result is not
        // read here.
        sharedPreferences.edit().remove(key).commit();
    }

}
