/*
 * Builds Room's SQLite helper for a version 1 schema of two tables, rewards and rewards_redeem,
 * and hands out one DAO of each kind bound to this database. Room opens the file through the
 * helper that createOpenHelper returns. Its delegate creates the tables on first open and starts
 * invalidation tracking on each open. The tracker covers the same two tables, and clearAllTables
 * empties both in one transaction.
 */
package com.galdevan.ihp.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galdevan.ihp.Entity.RewardDao;
import com.galdevan.ihp.Entity.RewardDao_Impl;
import com.galdevan.ihp.Entity.RewardsRedeemDao;
import com.galdevan.ihp.Entity.RewardsRedeemDao_Impl;

/**
 * The implementation Room's builder looks up by name: it creates the rewards and rewards_redeem
 * tables the DAOs query and hands out their implementations.
 */
public final class RewardsDatabase_Impl extends RewardsDatabase {
    /**
     * Written into Room's master table when the tables are created, and passed to RoomOpenHelper
     * as both the identity and legacy hash, so the value stored in an existing file is checked
     * against it when that file is opened.
     */
    private static final String IDENTITY = "rewards-database-1";

    private volatile RewardDao _rewardDao;
    private volatile RewardsRedeemDao _rewardsRedeemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; RoomOpenHelper calls the methods below at its own points
        // during open, create and migration.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `rewards` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskDescription` TEXT, `taskPoints` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `rewards_redeem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rewardPoints` INTEGER NOT NULL, `rewardDescription` TEXT)");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                // INSERT OR REPLACE keeps a single master row, so running creation again still
                // leaves exactly one stored hash.
                db.execSQL("INSERT OR REPLACE INTO " + RoomMasterTable.TABLE_NAME + " (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `rewards`");
                db.execSQL("DROP TABLE IF EXISTS `rewards_redeem`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room's base class runs its queries through mDatabase, and the tracker must be
                // attached to the open connection before it can report table changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, delegate, IDENTITY, IDENTITY);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These are the only tables whose changes observers can be told about; the names match the
        // two tables created above.
        return new InvalidationTracker(this, "rewards", "rewards_redeem");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes share one transaction: if either throws, endTransaction runs without
        // setTransactionSuccessful and neither table is emptied.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `rewards`");
            db.execSQL("DELETE FROM `rewards_redeem`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public RewardDao rewardsDao() {
        // Double-checked locking on the volatile field creates at most one RewardDao_Impl per
        // database, even when threads call at the same time; later calls skip the lock.
        if (_rewardDao == null) {
            synchronized (this) {
                if (_rewardDao == null) {
                    _rewardDao = new RewardDao_Impl(this);
                }
            }
        }
        return _rewardDao;
    }

    @Override
    public RewardsRedeemDao rewardsRedeemDao() {
        if (_rewardsRedeemDao == null) {
            synchronized (this) {
                if (_rewardsRedeemDao == null) {
                    _rewardsRedeemDao = new RewardsRedeemDao_Impl(this);
                }
            }
        }
        return _rewardsRedeemDao;
    }

}
