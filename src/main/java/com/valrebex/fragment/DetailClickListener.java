/*
 * Handles a tap on a row's detail option. It opens DetailActivity with the name and path found at
 * this listener's position in SendFaxFragment's static lists, then closes the popup.
 */
package com.valrebex.fragment;

import android.content.Intent;
import android.view.View;

import com.valrebex.activity.DetailActivity;
import com.valrebex.tools.PopupDialog;

final class DetailClickListener implements View.OnClickListener
{
    final SendFaxFragment fragment;
    private final int position;
    private final PopupDialog dialog;

    DetailClickListener(SendFaxFragment fragment, int position, PopupDialog dialog)
    {
        super();
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
    	 try
         {
    	 Intent intent = new Intent(this.fragment.getActivity(),DetailActivity.class);
    	 intent.putExtra("name", SendFaxFragment.fileNames.get(position));
    	 intent.putExtra("path", SendFaxFragment.filePaths.get(position));
         fragment.startActivity(intent);
         }
         catch (Exception e)
     {
     	
     }
         // This runs after the try block, so the popup closes even when the list lookup or the
         // activity launch throws.
         dialog.dismiss();
    }
}
