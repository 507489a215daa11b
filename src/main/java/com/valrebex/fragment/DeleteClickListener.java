/*
 * Delete action of the history options dialog: it keeps the group and child positions chosen when
 * the dialog opened. On click it looks the record up by them, asks the fragment to delete it, then
 * dismisses the dialog.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.PopupDialog;

/**
*@Desc 删除按钮的点击事件
*/
final class DeleteClickListener implements View.OnClickListener {
	
	private final int groupIndex; //组对象索引
	private final int childIndex; //孩子对象索引
	private final PopupDialog dialog; //弹出框
	final HistoryFragment fragment; //HistoryFragment碎片对象

	/**
	 * 构造方法
	 */
	DeleteClickListener(HistoryFragment fragment,int groupIndex, int childIndex,
			PopupDialog dialog) {
		this.fragment = fragment;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		fragment.deleteRecord(fragment.records.get(groupIndex).get(childIndex)); //删除记录
		dialog.dismiss(); //消掉弹出框
	}

}
