/*
 * Orders channels by ascending ownId, and Integer.compare avoids the overflow that subtracting the
 * ids could cause.
 */
package com.alrevio.motutv1;

import com.alrevio.motutv1.model.Channel;

import java.util.Comparator;

class ChannelsComparatorByOwnId implements Comparator<Channel> {
    @Override
    public int compare(Channel channel, Channel channel1) {
        return Integer.compare(channel.ownId, channel1.ownId);
    }
}
