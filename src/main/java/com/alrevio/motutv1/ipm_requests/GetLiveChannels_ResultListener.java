/*
 * Receives the parsed channel groups or an error, then a completion signal.
 */
package com.alrevio.motutv1.ipm_requests;

import com.alrevio.motutv1.model.ChannelType;

import java.util.List;

public interface GetLiveChannels_ResultListener {
    public void onSuccess(List<ChannelType> typeList);

    public void onFinish();

    public void onError(Throwable throwable);
}
