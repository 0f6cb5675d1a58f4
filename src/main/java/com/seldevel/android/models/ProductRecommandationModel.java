/*
 * Pairs a string id with one recommendation item.
 */
package com.seldevel.android.models;

public class ProductRecommandationModel {

	public String strId;
	public ItemRecommandationModel item;

}
