/*
 * Declares a single no-argument callback, actionMenuClick, for implementers to supply.
 */
package com.wx.coach.interfaces;

public interface BaseCallbacksInterface
{
	public void actionMenuClick();
}
