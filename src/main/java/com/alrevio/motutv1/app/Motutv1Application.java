package com.alrevio.motutv1.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.alrevio.motutv1.Utils.DeviceScreenDimensions;
import com.alrevio.motutv1.model.ChannelType;

import java.util.List;
import java.util.Random;

/**
 * Holds what the screens share: the box's serial, the last activation result and the category
 * lists that LiveTvActivity hands to the player.
 */
public class Motutv1Application extends Application {
    private String activationResult;
    private List<ChannelType> channels;

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceScreenDimensions.initialize(this);
    }

    /**
     * The serial is a decimal number of eight digits, created on first use and kept in the
     * preferences, so Integer.parseInt always reads it.
     */
    public String getSerialNo() {
        SharedPreferences prefs = getSharedPreferences("homefortv", MODE_PRIVATE);
        String serialNo = prefs.getString("serialNo", null);
        if (serialNo == null) {
            serialNo = String.valueOf(10000000 + new Random().nextInt(90000000));
            prefs.edit().putString("serialNo", serialNo).apply();
        }
        return serialNo;
    }

    public String getActivationResult() {
        return activationResult;
    }

    public void setActivationResult(String activationResult) {
        this.activationResult = activationResult;
    }

    public List<ChannelType> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelType> channels) {
        this.channels = channels;
    }
}
