/*
 * Receives the list of apps with update information, a completion signal, or an error.
 */
package com.alrevio.motutv1.ipm_requests;

import com.alrevio.motutv1.model.App;

import java.util.List;

public interface CheckUpdate_ResultListener {

	public void onSuccess(List<App> apps);

	public void onFinish();

	public void onError(Throwable throwable);

}
