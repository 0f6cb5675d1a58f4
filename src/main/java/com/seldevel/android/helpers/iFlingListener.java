/*
 * A no-argument callback that signals a fling.
 */
package com.seldevel.android.helpers;

public interface iFlingListener
{
	public void onFling();
}
