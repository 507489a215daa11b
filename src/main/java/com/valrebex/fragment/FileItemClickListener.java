/*
 * Opens an action popup when a row of the attached-file list is tapped. The row position indexes
 * both static lists of SendFaxFragment: fileNames supplies the title and filePaths supplies the
 * type test. Both lists must therefore stay the same length and in the same order. The open and
 * delete listeners each receive that position and the same dialog. Cancel only dismisses the
 * popup.
 */
package com.valrebex.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrebex.tools.PopupDialog;
import com.yashuaapp.valrebex.R;

final class FileItemClickListener implements AdapterView.OnItemClickListener{
	final SendFaxFragment fragment;

	FileItemClickListener(SendFaxFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, final int position,
			long id) {
		View itemView = View.inflate(fragment.getActivity(), R.layout.itemclick, null);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		RelativeLayout open = (RelativeLayout) itemView.findViewById(R.id.open);
		RelativeLayout delete = (RelativeLayout) itemView.findViewById(R.id.delete);
		TextView cancel = (TextView) itemView.findViewById(R.id.cancle);

		final PopupDialog dialog = new PopupDialog(fragment.getActivity(), itemView);
		title.setText(SendFaxFragment.fileNames.get(position));
		// Open is hidden for paths containing ".pdf" in any case; only delete and cancel remain.
		if (SendFaxFragment.filePaths.get(position).toLowerCase().contains(".pdf")) {
			open.setVisibility(View.GONE);
		} 
		dialog.show();
		
		open.setOnClickListener(new DetailClickListener(fragment,position,dialog));

		delete.setOnClickListener(new DeleteFileListener(fragment,position,dialog));

		cancel.setOnClickListener(new DismissListener(fragment,dialog));
	}
}
