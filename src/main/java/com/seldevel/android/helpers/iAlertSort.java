/*
 * A callback that receives the dialog and the AlertHelper.SortingEnum value that was picked.
 */
package com.seldevel.android.helpers;

import android.content.DialogInterface;

public interface iAlertSort
{
	public void onSelected(DialogInterface dialog, AlertHelper.SortingEnum ChoosedItem);
}
