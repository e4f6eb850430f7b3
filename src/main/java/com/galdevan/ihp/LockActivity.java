/*
 * Gives the lollipin PIN screen two outcomes. A fixed reset code wipes both rewards tables and the
 * preferences, then opens RewardsActivity; the PIN saved under "pinCode" in the RewardsPrefs
 * preferences opens RewardsParentAdmin. Lock screens of any type other than unlocking close at
 * once with RESULT_OK. onPinCodeInputed picks the outcome and passes it to onPinSuccess as a mode
 * number, after which the PIN challenge is cancelled.
 */
package com.galdevan.ihp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.galdevan.ihp.Database.RewardsDatabase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockActivity extends AppLockActivity{

    public static final String MyPREFERENCES = "RewardsPrefs";
    private RewardsDatabase dbRewards;

    SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fingerprint unlock is disabled, which leaves the typed code as the way in.
        mLockManager.getAppLock().setFingerprintAuthEnabled(false);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        dbRewards = RewardsDatabase.getInstance(LockActivity.this);    //local database
    }

    @Override
    protected void onResume() {
        super.onResume();
        // only the unlock screen stays open
        if(mType!=AppLock.UNLOCK_PIN){
            setResult(RESULT_OK);
            finish();
        }
        mForgotTextView.setText("");
    }

    @Override
    public void showForgotDialog() {

    }

    /**
     * The reset code is checked before the stored PIN, so if the two are equal the data is reset.
     * The 1 and 2 passed to onPinSuccess select an outcome; they are not attempt counts.
     */
    @Override
    protected void onPinCodeInputed() {
        // the reset code (a setting) resets data, stored pin opens parent admin
        if(mPinCode.equals(getString(R.string.lock_reset_code))){
            onPinSuccess(1);
        }else if (mPinCode.equals(sharedpreferences.getString("pinCode", ""))){
            onPinSuccess(2);
        }else {
            onPinFailure(1);
        }
        super.onPinCodeInputed();

    }

    @Override
    public void onPinFailure(int attempts) {
        Toast.makeText(LockActivity.this, "invalid 4 digit pincode", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPinSuccess(int attempts) {
        if (attempts == 1) {
            Toast.makeText(LockActivity.this, "success data reset...", Toast.LENGTH_LONG).show();
            sharedpreferences.edit().clear().apply();
            resetData();
            Intent myintent = new Intent(LockActivity.this, RewardsActivity.class);
            startActivity(myintent);
        }
        if (attempts == 2) {
            Toast.makeText(LockActivity.this, "success welcome...", Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // The flag stays true in RewardsPrefs until the preferences are cleared, which a later
            // mode-1 reset does.
            editor.putBoolean("pinCodeSuccess", true);
            editor.apply();
            Intent myintent = new Intent(LockActivity.this, RewardsParentAdmin.class);
            startActivity(myintent);
        }
        // Runs for both modes and tells the lock library that the PIN challenge is over.
        mLockManager.getAppLock().setPinChallengeCancelled(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(ACTION_CANCEL));
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public List<Integer> getBackableTypes()
    {
        return Arrays.asList(AppLock.UNLOCK_PIN);
    }

    private void resetData(){

        // The two table deletes run on a new single background thread. shutdown lets that queued
        // task finish but accepts no more work, and resetData returns without waiting for the
        // deletes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dbRewards.rewardsDao().deleteAll();
                dbRewards.rewardsRedeemDao().deleteAll();
            }
        });
        executor.shutdown();
        sharedpreferences.edit().clear().apply();
        // The toast is posted to the UI thread and may appear before the background deletes are
        // done.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Successfully reset data", Toast.LENGTH_LONG).show();
            }
        });

    }

}
