/*
 * Defines the SQLite schema of the app's local store: report rows, their pictures, first-access
 * dates, lookup tables for category, organization and office, and each report's history entries.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. The upgrade drops every table and builds them
 * again, so all locally stored rows are lost.
 */
package com.dalberen.epart.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. The code reads Report, Pictures, FirstAccess and ActivityHistoryEntry
 * columns by position, so the column order below must not change. Dates are whole seconds since
 * the epoch in INTEGER columns, so comparisons with bound string arguments are numeric.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "epart.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that wipes every table.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the local key that the list adapters read and select by. ReportId is a plain
        // column with no uniqueness constraint, so the schema does not reject two rows with the
        // same ReportId.
        db.execSQL("CREATE TABLE Report ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ReportId INTEGER, "
                + "isSend INTEGER, "
                + "Title TEXT, "
                + "Description TEXT, "
                + "CurrentState TEXT, "
                + "CurrentStateLabel TEXT, "
                + "AuthorUsername TEXT, "
                + "ShowAuthorInfo INTEGER, "
                + "Latitude TEXT, "
                + "Longitude TEXT, "
                + "Address TEXT, "
                + "CategoryId INTEGER, "
                + "OrganizationId INTEGER, "
                + "OfficeId INTEGER, "
                + "CreationDate INTEGER, "
                + "LastUpdateDate INTEGER, "
                + "ResolutionEstimationStartDate INTEGER, "
                + "ResolutionEstimationEndDate INTEGER, "
                + "AcceptPrivacy INTEGER, "
                + "Geoformat TEXT, "
                + "CurrentStateLabelStyle TEXT, "
                + "LastViewDate INTEGER)");

        // Pictures refer to a report only through ReportId, with no declared foreign key. Deleting
        // a report therefore leaves its picture rows unless they are deleted as well.
        db.execSQL("CREATE TABLE Pictures ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "imageId INTEGER, "
                + "imageThumbUrl TEXT, "
                + "imageSourceUrl TEXT, "
                + "ReportId INTEGER)");

        db.execSQL("CREATE TABLE FirstAccess ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId INTEGER, "
                + "firstAccessDate INTEGER)");

        // The lookup tables use the given ids as primary keys, so a plain INSERT of an id that
        // already exists fails with a constraint error.
        db.execSQL("CREATE TABLE Category ("
                + "CategoryId INTEGER PRIMARY KEY, "
                + "CategoryName TEXT, "
                + "CategoryDescription TEXT)");

        db.execSQL("CREATE TABLE Organization ("
                + "OrganizationId INTEGER PRIMARY KEY, "
                + "OrganizationName TEXT, "
                + "OrganizationDescription TEXT)");

        db.execSQL("CREATE TABLE Office ("
                + "OfficeId INTEGER PRIMARY KEY, "
                + "OfficeName TEXT, "
                + "OfficeDescription TEXT)");

        // History rows belong to a report through ReportId. CustomHistoryAdapter reads
        // ActivityDate as seconds and multiplies it by 1000.
        db.execSQL("CREATE TABLE ActivityHistoryEntry ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ActivityHistoryEntryId INTEGER, "
                + "PublicNote TEXT, "
                + "StateBefore TEXT, "
                + "StateBeforeLabel TEXT, "
                + "StateAfter TEXT, "
                + "StateAfterLabel TEXT, "
                + "DriverFullName TEXT, "
                + "EventRaised TEXT, "
                + "ActivityDate INTEGER, "
                + "ReportId INTEGER, "
                + "IsDriverRepoter INTEGER)");
    }

    /**
     * Drop order does not matter, because no foreign keys are declared. IF EXISTS keeps a missing
     * table from making the upgrade fail.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Report");
        db.execSQL("DROP TABLE IF EXISTS Pictures");
        db.execSQL("DROP TABLE IF EXISTS FirstAccess");
        db.execSQL("DROP TABLE IF EXISTS Category");
        db.execSQL("DROP TABLE IF EXISTS Organization");
        db.execSQL("DROP TABLE IF EXISTS Office");
        db.execSQL("DROP TABLE IF EXISTS ActivityHistoryEntry");
        // Rebuilds the current schema on the same connection, inside the transaction in which
        // SQLiteOpenHelper runs the upgrade.
        onCreate(db);
    }
}
