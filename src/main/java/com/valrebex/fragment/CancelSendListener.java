/*
 * Cancel handler for the send-confirmation popup. A click only dismisses it, so this click neither
 * starts a send nor records any credits.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

final class CancelSendListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;
	CancelSendListener(SendFaxFragment sendFaxFragment, PopupDialog dialog) {
		super();
		this.fragment = sendFaxFragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
