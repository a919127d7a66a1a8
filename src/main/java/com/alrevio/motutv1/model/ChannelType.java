/*
 * Groups Channel objects under a category with an id, name, image path and lock flag, filled by
 * Jackson or by hand through addChild. The hash depends on the channel list, so it changes
 * whenever channels are added.
 */
package com.alrevio.motutv1.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChannelType {
    int id;
    List<Channel> channelList;
    String name;
    String imagePath;
    boolean isLocked;

    /**
     * This constructor stores iconPath unchanged; only setImagePath adds the server prefix.
     */
    public ChannelType(int id, String name, String iconPath) {
        this.channelList = new ArrayList<Channel>();
        isLocked = false;
        this.id = id;
        this.name = name;
        imagePath = iconPath;
    }

    public ChannelType() {
        this.channelList = new ArrayList<Channel>();
        isLocked = false;
        name = "";
        imagePath = "";
    }


    public void addChild(Channel newItem) {
        this.channelList.add(newItem);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ChannelType)) {
            return false;
        } else {
            ChannelType that = (ChannelType) obj;
            // isLocked is not compared, so two types that differ only in lock state are equal.
            return id == that.id && channelList.equals(that.channelList) && name.equals(that.name) && imagePath.equals(that.imagePath);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals in a 31-multiplier chain, so equal objects get equal
        // hashes.
        int result = channelList.hashCode();
        result = result * 31 + id;
        result = result * 31 + name.hashCode();
        result = result * 31 + imagePath.hashCode();
        return result;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public void setId(int id) {
        this.id = id;
    }

    // Relative image paths are resolved against the media server
    public void setImagePath(String imagePath) {
        // Null or empty input stores an empty string; otherwise the value is appended to the fixed
        // base, so "/a.png" becomes base plus "/a.png", and a value that already has the base gets
        // it twice.
        if (TextUtils.isEmpty(imagePath)) {
            this.imagePath = "";
        } else {
            this.imagePath = "http://media-host.example:8080" + imagePath;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Binds the JSON key isLock to this flag.
     */
    @JsonProperty("isLock")
    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean getLocked() {
        return isLocked;
    }
}
