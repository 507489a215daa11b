/*
 * Click handler for the confirm button of the not-enough-credits popup. It sends the empty message
 * code 4 to the fragment's outerHandler and then dismisses the popup.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

final class BuyCreditsListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;
	
	BuyCreditsListener(SendFaxFragment fragment,PopupDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		fragment.outerHandler.sendEmptyMessage(4);
		dialog.dismiss();
	}
	
}
