/*
 * Copies the object ids of the SMS pointers in a user's rating rows into the local RATE table
 * after ParseFacebookHelper's ratings query. All inserts run in one transaction with INSERT OR
 * IGNORE, so ids that are already present or repeated are skipped under the table's unique
 * constraint. A query that returned an error changes nothing.
 */
package com.dalvevio.msegatey;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.FindCallback;
import com.parse.ParseObject;

import java.util.List;

final class RatesCallback implements FindCallback<ParseObject> {
    final ParseFacebookHelper helper;

    RatesCallback(ParseFacebookHelper helper) {
        this.helper = helper;
    }

    public void done(final List<ParseObject> objects, com.parse.ParseException e) {
        if (e == null) {

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // Honeycomb and later use a non-exclusive transaction. Older versions use
            // beginTransaction instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                db.beginTransactionNonExclusive();
            } else {

                db.beginTransaction();
            }
            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement("INSERT OR IGNORE INTO RATE (ObjectId) values (?)");

                for (ParseObject item : objects) {
                    statement.bindString(1, item.getParseObject("SMS").getObjectId());
                    statement.executeInsert();
                    statement.clearBindings();
                }

                statement.close();
                db.setTransactionSuccessful();
            } catch (Exception er) {
                // Any failure in the first pass, such as a missing table, leads to creating RATE
                // if it is absent and inserting every item again. Rows left by a partial first
                // pass are ignored as duplicates. An exception thrown here escapes after the
                // finally block runs.
                if (statement != null) {
                    statement.close();
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS RATE (_id Integer NOT NULL PRIMARY KEY AUTOINCREMENT,ObjectId Integer ,CONSTRAINT RatesUnique UNIQUE (ObjectId))");

                statement = db.compileStatement("INSERT OR IGNORE INTO RATE (ObjectId) values (?)");

                for (ParseObject item : objects) {
                    statement.bindString(1, item.getParseObject("SMS").getObjectId());
                    statement.executeInsert();
                    statement.clearBindings();
                }

                statement.close();
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached, and the
                // database is closed either way.
                db.endTransaction();
                DatabaseManager.getInstance().closeDatabase();
            }


        }
    }
}
