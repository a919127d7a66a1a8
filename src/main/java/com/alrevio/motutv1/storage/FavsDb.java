/*
 * Stores favourite channels in the favs table of vod.db and reads them back as Channel objects.
 * The constructor opens a writable database, but select and insert both close it before returning,
 * so later calls go through open(), which reopens it on demand. insert works as a toggle keyed on
 * the channel's id, and reports what it did through a listener.
 */
package com.alrevio.motutv1.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrevio.motutv1.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites, kept like LockDb keeps the locked channels: each method reopens the database
 * when it is closed.
 */
public class FavsDb {
    private VodDbOpener opener;
    /**
     * The shared handle. A null or closed handle tells open() to fetch a fresh one from the
     * helper.
     */
    SQLiteDatabase db;

    public FavsDb(Context context) {
        opener = new VodDbOpener(context);
        db = opener.getWritableDatabase();
    }

    private SQLiteDatabase open() {
        if (db == null || !db.isOpen()) {
            db = opener.getWritableDatabase();
        }
        return db;
    }

    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public List<Channel> select() {
        List<Channel> items = new ArrayList<>();
        // Each row becomes one Channel and an empty table yields an empty list. The channel id is
        // read from idTv, and the table's own _id is never read.
        Cursor cursor = open().rawQuery("select * from favs", null);
        while (cursor.moveToNext()) {
            Channel item = new Channel();
            item.setId(cursor.getInt(cursor.getColumnIndex("idTv")));
            item.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            item.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setPlayUrl(cursor.getString(cursor.getColumnIndex("playUrl")));
            item.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            item.setTypeId(cursor.getInt(cursor.getColumnIndex("typeId")));
            // noSignalPlayUrl is a public field on Channel with no setter, so it is assigned
            // directly.
            item.noSignalPlayUrl = cursor.getString(cursor.getColumnIndex("noSignalPlayUrl"));
            items.add(item);
        }
        cursor.close();
        close();
        return items;
    }

    /**
     * This toggles the row as LockDb.insert does: a stored channel is deleted and the listener
     * gets 0 with the deleted count, otherwise it gets 1 with the new row id, or -1 on failure.
     */
    public void insert(Channel channel, VodInsertResultListener listener) {
        String[] idTv = new String[]{String.valueOf(channel.getId())};
        // The delete decides the toggle. If any row had this idTv, the channel was a favourite and
        // is now removed. For example, a channel with id 7 stored once gives onNewDbItem(0, 1).
        int deleted = open().delete("favs", "idTv = ?", idTv);
        if (deleted > 0) {
            close();
            listener.onNewDbItem(0, deleted);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("idTv", channel.getId());
        values.put("logo", channel.getLogo());
        values.put("mode", channel.getMode());
        values.put("name", channel.getName());
        values.put("playUrl", channel.getPlayUrl());
        values.put("noSignalPlayUrl", channel.noSignalPlayUrl);
        values.put("sort", channel.getSort());
        values.put("typeId", channel.getTypeId());
        // db is still open from the delete above, so it is used directly. SQLiteDatabase.insert
        // returns -1 on failure, and the listener receives that as the int.
        long insert = db.insert("favs", null, values);
        close();
        listener.onNewDbItem(1, (int) insert);
    }
}
