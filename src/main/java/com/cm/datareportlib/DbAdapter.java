package com.cm.datareportlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store of the events waiting for a batch post. The report thread adds rows while the
 * network callback removes them, so every access is synchronized on this adapter.
 */
class DbAdapter {
    private static final String LOGTAG = "Dirty.Message";
    private static final String KEY_DATA = "data";
    private static final String KEY_ID = "_id";

    enum Table {
        EVENTS("events");

        private final String name;

        Table(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }

    private final SQLiteOpenHelper mDb;

    DbAdapter(Context context, String dbName) {
        mDb = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Table table : Table.values()) {
                    // AUTOINCREMENT keeps ids rising and never reuses them, so the "<= lastId"
                    // delete in cleanupEvents cannot remove a row added after the batch was read.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getName() + " (" + KEY_ID
                            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATA + " TEXT NOT NULL)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the number of rows stored after the insert, or -1 if the row could not be stored.
     */
    synchronized int addJSON(JSONObject row, Table table) {
        try {
            // SQLite errors such as a full disk come out of these calls as RuntimeExceptions,
            // which the catch below turns into -1.
            SQLiteDatabase db = mDb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, row.toString());
            // insert answers -1 when the row was not stored.
            if (db.insert(table.getName(), null, values) < 0) {
                return -1;
            }
            // The answer is the table's row count, not the new row id.
            return getDataSize(table);
        } catch (RuntimeException e) {
            Log.e(LOGTAG, "addJSON failed", e);
            return -1;
        }
    }

    synchronized int getDataSize(Table table) {
        Cursor c = mDb.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table.getName(), null);
        try {
            // COUNT(*) always yields one row; the 0 covers a cursor that has none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Returns {id of the last row included, JSON array of up to limit rows}, or null when the table
     * is empty.
     */
    synchronized String[] generateDataString(Table table, int limit) {
        // Oldest rows come first, so lastId ends as the highest id in the batch. The limit is
        // passed as a String because that is how query takes it.
        Cursor c = mDb.getReadableDatabase().query(table.getName(), new String[]{KEY_ID, KEY_DATA},
                null, null, null, null, KEY_ID + " ASC", String.valueOf(limit));
        try {
            JSONArray array = new JSONArray();
            String lastId = null;
            while (c.moveToNext()) {
                // lastId moves past unreadable rows too, so the next cleanup deletes them and they
                // cannot hold up the queue.
                lastId = c.getString(0);
                try {
                    array.put(new JSONObject(c.getString(1)));
                } catch (JSONException e) {
                    Log.w(LOGTAG, "skipping unreadable row " + lastId);
                }
            }
            // The answer is null only for an empty table. A batch of nothing but unreadable rows
            // still returns its id with "[]".
            return lastId == null ? null : new String[]{lastId, array.toString()};
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the rows up to lastId and returns how many are left.
     */
    synchronized int cleanupEvents(String lastId, Table table) {
        // Rows inserted after the batch was read have larger ids and stay.
        mDb.getWritableDatabase().delete(table.getName(), KEY_ID + " <= ?", new String[]{lastId});
        return getDataSize(table);
    }
}
