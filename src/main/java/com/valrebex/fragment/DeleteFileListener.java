/*
 * Handles the delete button in an attached file's popup. It drops that row from SendFaxFragment's
 * static name and path lists, refreshes the fragment's adapter and list height, then closes the
 * popup.
 */
package com.valrebex.fragment;

import android.util.Log;
import android.view.View;

import com.valrebex.tools.PopupDialog;

final class DeleteFileListener implements View.OnClickListener
{
    final SendFaxFragment fragment;
    /**
     * Index into both static lists, fixed when the popup was built for that row.
     */
    private final int position;
    private final PopupDialog dialog;

    DeleteFileListener(SendFaxFragment fragment, int position, PopupDialog dialog)
    {
       super();
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    /**
     * Removes the entry at this position from both lists, keeping them aligned. The list is
     * redrawn and resized even if the removal throws.
     */
    public final void onClick(View v)
    {
        try
        {
        	SendFaxFragment.fileNames.remove(position);
        	SendFaxFragment.filePaths.remove(position);
        }
        catch (Exception e)
        {
        	Log.e("erro", e.getMessage());
        }
        // The adapter is notified before the height is fitted, so the height counts the shortened
        // list.
        fragment.fileAdapter.notifyDataSetChanged();
        fragment.fitListHeight(fragment.fileListView);
        dialog.dismiss();
    }
}
