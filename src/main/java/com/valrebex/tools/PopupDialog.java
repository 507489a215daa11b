/*
 * A titleless dialog on a white panel whose whole content is the caller's view; the row popups are
 * built with it.
 */
package com.valrebex.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog that shows the given view as its whole content, on a white panel.
 */
public final class PopupDialog extends Dialog
{
	public PopupDialog(Context context, View view)
	{
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
	}
}
