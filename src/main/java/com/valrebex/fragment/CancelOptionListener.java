/*
 * Cancel handler for the add-document sheet that offers photo, gallery and PDF. A click only
 * dismisses the sheet, so no message goes to outerHandler.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

final class CancelOptionListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;
	
	CancelOptionListener(SendFaxFragment fragment,PopupDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
