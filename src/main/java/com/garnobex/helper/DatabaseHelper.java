/*
 * Keeps two SQLite tables: details, holding key/data string pairs, and data, holding file paths
 * each stamped with when it was last recorded. recordPath refreshes the stamp of a known path or
 * inserts a new row, and getHistoryList returns two fixed entries followed by the stored paths
 * whose files still exist, newest first. The detail methods look keys up, with getDetailData
 * returning an empty string for an absent key.
 */
package com.garnobex.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnobex.model.MediaItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Schema version 1; onCreate builds the tables the first time the database file is opened.
        super(context, "jazzy.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids autoincrement and no column is unique, so the same key or path inserted twice makes
        // two rows; recordPath checks with hasPath first to keep one row per path.
        db.execSQL("create table data(id integer primary key autoincrement, path text,last text)");
        db.execSQL("create table details(id integer primary key autoincrement, key text,data text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Appends even when pKey already exists; getDetailData then returns whichever matching row its
     * scan reaches first.
     */
    public void insertDetail(String pKey, String pData) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("key", pKey);
        contentValues.put("data", pData);
        db.insert("details", null, contentValues);
    }

    public boolean hasDetail(String pKey) {
        boolean isAvailable = false;
        SQLiteDatabase db = getReadableDatabase();

        try {
            // Filtering uses a bound parameter; the result is true once the first row's key equals
            // pKey, and any query error is printed and reported as false.
            Cursor c = db.rawQuery("select " + "key" + " FROM " + "details" + " where " + "key" + "=?", new String[]{pKey});
            if (c != null) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    if (c.getString(0).equals(pKey)) {
                        isAvailable = true;
                        c.close();
                        return isAvailable;
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    public String getDetailData(String pKey) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Scans every row and compares the key column in Java; pKey must not be null since equals
        // is called on it, and an absent key or empty table yields an empty string.
        Cursor data = db.rawQuery("Select * from details", null);
        if (data.getCount() > 0) {
            if (data.moveToFirst()) {
                do {
                    if (pKey.equals(data.getString(1))) {
                        String found = data.getString(2);
                        data.close();
                        return found;
                    }
                } while (data.moveToNext());
            }
        }
        data.close();
        return "";
    }

    public void recordPath(String path) {
        // The stamp is written as yyyy-MM-dd HH:mm:ss, the pattern the history comparator parses
        // back to order entries.
        if (hasPath(path)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("path", path);
            contentValues.put("last", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            db.update("data", contentValues, "path = ?", new String[]{path});
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("path", path);
            contentValues.put("last", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            db.insert("data", null, contentValues);
        }
    }

    private boolean hasPath(String id) {
        boolean isAvailable = false;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor c = db.rawQuery("select " + "path" + " FROM " + "data" + " where " + "path" + "=?", new String[]{id});
            if (c != null) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    if (c.getString(0).equals(id)) {
                        isAvailable = true;
                        c.close();
                        return isAvailable;
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    public ArrayList<String> getHistoryList() {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<MediaItem> dateArray = new ArrayList<>();

        // These two entries always lead the list, even when no paths are stored.
        data.add("camera");
        data.add("gallery");

        String path, last;
        MediaItem me;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("Select * from data", null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    path = c.getString(1);
                    last = c.getString(2);

                        File f = new File(path);
                        // A path whose file is gone is left out of the result but stays in the
                        // table.
                        if (f.exists()) {
                            me = new MediaItem();
                            me.setPath(path);
                            me.setLastUsed(last);
                            dateArray.add(me);
                        }
                } while (c.moveToNext());
            }
        }
        c.close();

        Collections.sort(dateArray, new EntryComparator());

        for (int i = 0; i < dateArray.size(); i++) {
            data.add(dateArray.get(i).getPath());
        }

        return data;
    }

    /**
     * Raw Comparator used only for the history sort; both arguments are cast to MediaItem.
     */
    private class EntryComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return (compareByDate((MediaItem)obj1, (MediaItem)obj2));
        }

        public int compareByDate(MediaItem d1, MediaItem d2) {
            String strDate1 = d1.getLastUsed();
            String strDate2 = d2.getLastUsed();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int compareResult = 0;

            try {
                Date date1 = dateFormat.parse(strDate1);
                Date date2 = dateFormat.parse(strDate2);
                // A later stamp sorts first: for stamps four seconds apart, the later one gives
                // diff 4000, so the result is -1 and it is listed ahead.
                long diff = date1.getTime() - date2.getTime();

                // Equal times stay 0, so the order is consistent both ways.
                if (diff > 0) {
                    compareResult = -1;
                } else if (diff < 0) {
                    compareResult = 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // If either stamp fails to parse, the strings are compared lowercase in reverse,
                // which still puts later stamps in this pattern first.
                compareResult = d2.getLastUsed().toLowerCase().compareTo(d1.getLastUsed().toLowerCase());
            }

            return compareResult;
        }
    }
}
