package com.group.gp.lt.ad.loading;

/**
 * Whether the ad loading dialog is on screen.
 */
public class LoadingState {

	/**
	 * A plain static flag. Whatever shows or dismisses the dialog has to set it.
	 */
	public static boolean dialogShowing = false;
}
