/*
 * Handles result codes on the thread that created the fragment's threadHandler. Codes 1 and 3 call
 * saveRecord with true or false, dismiss the progress dialog, send empty message 2 to outerHandler
 * and clear both static file lists. Code 2 shows a toast and dismisses the dialog. Any other code
 * only dismisses the progress dialog.
 */
package com.valrebex.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.yashuaapp.valrebex.R;

final class SendHandler extends Handler{
	final SendFaxFragment fragment;
	SendHandler(SendFaxFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case 1://fax sucess
				fragment.saveRecord(true); //记录到历史记录，保存credit
				if(fragment.progressDialog != null && fragment.progressDialog.isShowing()){
					fragment.progressDialog.dismiss();
				}
				fragment.outerHandler.sendEmptyMessage(2);
				// Both lists are cleared together so their indexes stay matched, and the next
				// onResume shows an empty file list.
				SendFaxFragment.fileNames.clear();
				SendFaxFragment.filePaths.clear();
				break;
			case 3://fail
				fragment.saveRecord(false);
				if(fragment.progressDialog != null && fragment.progressDialog.isShowing()){
					fragment.progressDialog.dismiss();
				}
				fragment.outerHandler.sendEmptyMessage(2);
				SendFaxFragment.fileNames.clear();
				SendFaxFragment.filePaths.clear();
				break;
			case 2: 
				Toast.makeText(fragment.getActivity(), R.string.phonenoformatted, Toast.LENGTH_LONG).show();
				if(fragment.progressDialog != null && fragment.progressDialog.isShowing())
					fragment.progressDialog.dismiss(); 
				break;
			
			default:
				if(fragment.progressDialog != null && fragment.progressDialog.isShowing())
					fragment.progressDialog.dismiss(); 
		}
	}
}
