/*
 * A two-branch callback for a yes/no dialog, where each branch receives the dialog.
 */
package com.seldevel.android.helpers;

import android.content.DialogInterface;

public interface iAlertYesNo
{
	public void onYes(DialogInterface dialog);
	public void onNo(DialogInterface dialog);
}
