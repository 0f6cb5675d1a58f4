/*
 * A generic callback that takes any Object; implementers must cast it to the type they expect.
 */
package com.seldevel.android.helpers;

public interface iEventHelper
{
	public void onEvent(Object O);
}
