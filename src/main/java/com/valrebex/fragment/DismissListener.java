/*
 * Cancel handler for the file-action popup built by FileItemClickListener. A click only dismisses
 * that popup and leaves both file lists unchanged.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

final class DismissListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;
	
	DismissListener(SendFaxFragment fragment,PopupDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
