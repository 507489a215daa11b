/*
 * Confirm handler for the send popup. It passes the page count stored by the fragment's onClick to
 * startSend, which starts the send thread, and then dismisses the popup.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

final class ConfirmSendListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;
	
	ConfirmSendListener(SendFaxFragment fragment,PopupDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		fragment.startSend(fragment.pageCount);
		dialog.dismiss();
	}

	
}
