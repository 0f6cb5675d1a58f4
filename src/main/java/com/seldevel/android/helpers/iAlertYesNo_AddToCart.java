/*
 * A yes/no callback whose onYes branch also carries the chosen SizeM and its int position.
 */
package com.seldevel.android.helpers;

import android.content.DialogInterface;

import com.seldevel.android.models.SizeM;

public interface iAlertYesNo_AddToCart
{
	public void onYes(DialogInterface dialog, SizeM size,int pos);
	public void onNo(DialogInterface dialog);
}
