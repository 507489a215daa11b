/*
 * Cancel handler for the popup that offers to buy credits. A click only dismisses the dialog and
 * leaves the file list and phone number as they were.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

final class CancelBuyListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;
	

	CancelBuyListener(SendFaxFragment fragment, PopupDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
