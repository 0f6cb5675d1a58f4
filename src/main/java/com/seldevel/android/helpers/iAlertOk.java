/*
 * A single-method callback that receives the dialog when its OK action runs.
 */
package com.seldevel.android.helpers;

import android.content.DialogInterface;

public interface iAlertOk
{
	public void onOk(DialogInterface dialog);
}
