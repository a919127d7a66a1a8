/*
 * Creates and opens vod.db at schema version 1, with one table for locked channels and one for
 * favourites.
 */
package com.alrevio.motutv1.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens vod.db, which holds the locked channels (lock) and the favourites (favs).
 */
public class VodDbOpener extends SQLiteOpenHelper {

    public VodDbOpener(Context context) {
        super(context, "vod.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // lock has every column of favs plus pw. In both tables idTv, not _id, holds the channel
        // id.
        db.execSQL("create table lock (_id integer primary key autoincrement, idTv integer, logo text, mode integer, "
                + "name text, playUrl text, noSignalPlayUrl text, sort integer, typeId integer, pw text)");
        db.execSQL("create table favs (_id integer primary key autoincrement, idTv integer, logo text, mode integer, "
                + "name text, playUrl text, noSignalPlayUrl text, sort integer, typeId integer)");
    }

    /**
     * Nothing happens on upgrade, so raising the version above 1 leaves both tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
