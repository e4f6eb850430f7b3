package com.galdevan.ihp.controll;

import android.app.Application;

import androidx.work.Configuration;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.helper.StorageImageLoader;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.StorageReference;
import com.squareup.otto.Bus;

import java.io.InputStream;

/**
 * The application: gives app-wide code its context and the bus its screens share, starts Firebase,
 * lets Glide load storage references and configures WorkManager (their manifest providers are not
 * merged into this build).
 */
public class AppController extends Application implements Configuration.Provider {
    private static AppController instance;
    private final Bus bus = new Bus();

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        Glide.get(this).getRegistry().replace(StorageReference.class, InputStream.class, new StorageImageLoader.Factory());
    }

    public Bus getBus() {
        return bus;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
