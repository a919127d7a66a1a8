/*
 * Receives one parsed broadcast text, or the error that stopped it.
 */
package com.alrevio.motutv1.ipm_requests;

import com.alrevio.motutv1.model.BroadcastText;

public interface GetBroadcasts_ResultListener {
	
	void onSuccess(BroadcastText model);

	void onError(Throwable throwable);

}
