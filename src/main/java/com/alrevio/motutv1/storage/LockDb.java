/*
 * Stores channels the user has locked in the "lock" table and reads them back as Channel objects.
 * Every method reopens the database if a previous call closed it and closes it again when done, so
 * one instance can serve several calls. insert() acts as a toggle: a channel already present is
 * deleted instead, and the listener learns which happened.
 */
package com.alrevio.motutv1.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.alrevio.motutv1.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class LockDb {
    private Context context;
    private VodDbOpener opener;
    SQLiteDatabase db;

    public LockDb(Context context) {
        this.context = context;
        opener = new VodDbOpener(context);
        // The database is opened here, but each operation closes it afterwards.
        db = opener.getWritableDatabase();
    }

    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Closes the database as well as the cursor, so callers need not close separately.
     */
    private void close(Cursor cursor) {
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close();
    }

    /**
     * Returns the number of rows removed; 0 means the channel was not locked.
     */
    public int delete(int id) {
        if (db == null || !db.isOpen()) {
            db = opener.getWritableDatabase();
        }
        int delete = db.delete("lock", "idTv = ?", new String[]{String.valueOf(id)});
        close();
        return delete;
    }

    public List<Channel> select() {
        if (db == null || !db.isOpen()) {
            db = opener.getWritableDatabase();
        }
        List<Channel> items = new ArrayList<>();
        // Only the columns read below are restored; other Channel fields keep their defaults.
        Cursor cursor = db.rawQuery("select * from lock", null);
        while (cursor.moveToNext()) {
            Channel item = new Channel();
            int idTv = cursor.getInt(cursor.getColumnIndex("idTv"));
            String logo = cursor.getString(cursor.getColumnIndex("logo"));
            int mode = cursor.getInt(cursor.getColumnIndex("mode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String playUrl = cursor.getString(cursor.getColumnIndex("playUrl"));
            int sort = cursor.getInt(cursor.getColumnIndex("sort"));
            int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
            String pw = cursor.getString(cursor.getColumnIndex("pw"));
            item.setId(idTv);
            item.setLogo(logo);
            item.setMode(mode);
            item.setName(name);
            item.setPlayUrl(playUrl);
            item.setSort(sort);
            item.setTypeId(typeId);
            item.password = pw;
            items.add(item);
        }
        close(cursor);
        return items;
    }

    public void insert(Channel channel, TvInsertResultListener listener) {
        // has() closes the database, which is why the reopen check follows it.
        if (has(channel.getId())) {
            Toast.makeText(context, "Is inserted", Toast.LENGTH_SHORT).show();
            // Reports 0 with the count of deleted rows, so a second insert of the same channel
            // unlocks it.
            listener.onNewDbItem(0, delete(channel.getId()));
            return;
        }
        if (db == null || !db.isOpen()) {
            db = opener.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("idTv", channel.getId());
        values.put("logo", channel.getLogo());
        values.put("mode", channel.getMode());
        values.put("name", channel.getName());
        values.put("playUrl", channel.getPlayUrl());
        values.put("noSignalPlayUrl", channel.noSignalPlayUrl);
        values.put("sort", channel.getSort());
        values.put("typeId", channel.getTypeIds());
        values.put("pw", channel.password);
        long insert = db.insert("lock", null, values);
        Toast.makeText(context, "After password", Toast.LENGTH_SHORT).show();
        if (db.isOpen()) {
            db.close();
        }
        // Reports 1 with the new row id; SQLite's insert returns -1 on failure, which reaches the
        // listener unchanged.
        listener.onNewDbItem(1, (int) insert);
    }

    public boolean has(int idTv) {
        if (db == null || !db.isOpen()) {
            db = opener.getWritableDatabase();
        }
        Cursor cursor = db.rawQuery("select * from lock where idTv = ?", new String[]{String.valueOf(idTv)});
        boolean flag = cursor.moveToNext();
        close(cursor);
        return flag;
    }
}
