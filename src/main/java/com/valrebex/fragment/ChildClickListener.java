/*
 * Handles taps on a history entry: it looks the record up in the fragment's records by group and
 * child position and checks whether its file is still on disk. A missing file gives a short toast,
 * and an existing one opens the fragment's options dialog.
 */
package com.valrebex.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.yashuaapp.valrebex.R;

import java.io.File;

/**
*@Desc 记录孩子的点击事件
*/ 
final class ChildClickListener implements ExpandableListView.OnChildClickListener {

	final HistoryFragment fragment;
    
    ChildClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		Log.e("path", fragment.records.get(groupPosition).get(childPosition).filePath);
		File file = new File(fragment.records.get(groupPosition).get(childPosition).filePath); //获取文件
		if (!file.exists()){ //文件不存在
			Toast.makeText(fragment.getActivity(), R.string.filenotexists, Toast.LENGTH_SHORT).show(); //文件应该被删除
		 }else{//文件存在，显示出对话框
			 fragment.showOptions(groupPosition, childPosition);
		 }
		// Returning false reports the click as not handled.
		return false;
	}
	


}
