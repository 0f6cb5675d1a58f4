/*
 * A callback that receives the dialog and the chosen int position from a number picker.
 */
package com.seldevel.android.helpers;

import android.content.DialogInterface;

public interface iAlertNumberPicker
{
	public void OnNumberChoosed(DialogInterface dialog, int pos);
}
