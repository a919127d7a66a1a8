/*
 * Holds one channel's data for Jackson to fill through the setters and the public fields, and for
 * the screens to read through the getters. The two boolean setters carry their JSON keys
 * explicitly, and the bitmap is kept out of binding. LivePlayActivity reads the name, sort and id
 * when it plays a channel.
 */
package com.alrevio.motutv1.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One live channel, bound by Jackson from a releaseList entry. ownId is the entry's index, set by
 * ChannelParser, and password is the code stored with a locked channel.
 */
public class Channel {
    public int ownId;
    public String noSignalPlayUrl;
    public String password;
    int id;
    String name;
    String logo;
    String playUrl;
    int sort;
    int mode;
    int typeId;
    String typeIds;
    boolean isLock;
    boolean isP2p;
    Bitmap bitmap;

    /**
     * Marked ignored so that Jackson neither writes the bitmap nor binds a JSON key to it.
     */
    @JsonIgnore
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * LivePlayActivity sends this value, as a string, in the access record for each channel it
     * plays.
     */
    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * LivePlayActivity shows this value as the channel number, formatted by
     * LiveTvActivity.formatCode.
     */
    public int getSort() {
        return sort;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeIds() {
        return typeIds;
    }

    public boolean isLock() {
        return isLock;
    }

    public boolean isP2p() {
        return isP2p;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Without this annotation, Jackson's bean naming would bind this setter to the key "lock"
     * rather than "isLock".
     */
    @JsonProperty("isLock")
    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * Bound from the JSON key "isP2p".
     */
    @JsonProperty("isP2p")
    public void setP2p(boolean p2p) {
        isP2p = p2p;
    }
}
