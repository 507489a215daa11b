/*
 * Gallery option of the add-document sheet. When outerHandler is set, it sends a message with what
 * 1 and arg1 1, and it dismisses the sheet in either case. The photo and PDF options differ only
 * in arg1.
 */
package com.valrebex.fragment;

import android.os.Message;
import android.view.View;

import com.valrebex.tools.PopupDialog;

final class GalleryOptionListener implements View.OnClickListener{
	final SendFaxFragment fragment;
	private final PopupDialog dialog;

	GalleryOptionListener(SendFaxFragment fragment,PopupDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(fragment.outerHandler != null){
			Message m = new Message();
			m.what = 1;
			m.arg1 = 1;
			fragment.outerHandler.sendMessage(m);
		}
		dialog.dismiss();
	}

}
