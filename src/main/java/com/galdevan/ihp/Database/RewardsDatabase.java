/*
 * Lazily builds one Room database for the rewards tables on the first getInstance call. The method
 * is synchronized so two threads cannot build two instances, and every later call returns the same
 * object that both DAO getters come from.
 */
package com.galdevan.ihp.Database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.galdevan.ihp.Entity.RewardDao;
import com.galdevan.ihp.Entity.RewardsRedeemDao;

public abstract class RewardsDatabase extends RoomDatabase {
    private static RewardsDatabase instance;

    public abstract RewardDao rewardsDao();

    public abstract RewardsRedeemDao rewardsRedeemDao();

    public static synchronized RewardsDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity. On a schema
            // version change with no migration, tables are dropped and rebuilt, losing their rows.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                            RewardsDatabase.class, "rewards_database")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
