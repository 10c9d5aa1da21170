/*
 * Declares a single no-argument callback, loadingCallBack, for implementers to provide.
 */
package com.wx.coach.interfaces;

/**
 * 异步接口
 *
 */
public interface LoadingCallBack {

	public void loadingCallBack();
}
