/*
 * Receives the outcome of a channel access report, success or the error.
 */
package com.alrevio.motutv1.ipm_requests;

public interface AccessRecord_ResultListener {

	public void onSuccess();

	public void onError(Throwable throwable);

}
