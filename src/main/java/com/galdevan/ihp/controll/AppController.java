package com.galdevan.ihp.controll;

import android.app.Application;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;

/**
 * The application: gives app-wide code its context, starts Firebase and configures WorkManager
 * (their manifest providers are not merged into this build).
 */
public class AppController extends Application implements Configuration.Provider {
    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
