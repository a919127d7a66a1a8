/*
 * Orders channels by name, ignoring letter case; a channel with a null name makes compare throw.
 */
package com.alrevio.motutv1;

import com.alrevio.motutv1.model.Channel;

import java.util.Comparator;

class ChannelsComparatorByName implements Comparator<Channel> {
    @Override
    public int compare(Channel channel, Channel channel1) {
        return channel.getName().compareToIgnoreCase(channel1.getName());
    }
}
