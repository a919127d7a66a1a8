/*
 * Callback contract for the activation check's success, failure and completion.
 */
package com.alrevio.motutv1.ipm_activation;

public interface ITaskResult {

	/**
	 * 成功
	 */
	public void onSuccess(String result);
	
	/**
	 * 失败
	 */
	public void onFail();
	
	/**
	 * 完成
	 */
	public void onFinish();
	
}
