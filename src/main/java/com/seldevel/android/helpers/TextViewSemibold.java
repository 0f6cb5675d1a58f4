/*
 * A TextView subclass whose three standard constructors each load the "sans/openemibold.ttf" asset
 * with Typeface.createFromAsset and apply it, so views inflated from XML and views built in code
 * show the same font. Each instance creates its own Typeface from the asset.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewSemibold extends TextView
{
	
	public TextViewSemibold(Context context)
	{
		super(context);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "sans/openemibold.ttf");
		setTypeface(font);
	}
	
	public TextViewSemibold(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "sans/openemibold.ttf");
		setTypeface(font);
	}
	
	public TextViewSemibold(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "sans/openemibold.ttf");
		setTypeface(font);
	}
	
	@Override
	protected void onDraw(Canvas canvas)	{	super.onDraw(canvas);	}
}
