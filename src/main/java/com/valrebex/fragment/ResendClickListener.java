/*
 * Resend action of the history options dialog: it copies the chosen record's file path, file name
 * and number into SendFaxFragment's shared static state and sets the country from the record. It
 * then messages the fragment's handler and dismisses the dialog. The lists are filled before the
 * message is sent, so the receiver sees them, and the handler must already have been set through
 * setHandler.
 */
package com.valrebex.fragment;

import android.view.View;

import com.valrebex.tools.FaxRecord;
import com.valrebex.tools.FaxUtils;
import com.valrebex.tools.PopupDialog;

import java.io.File;

/**
*@Desc 重发按钮的点击事件
*/
final class ResendClickListener implements View.OnClickListener {

	private final int groupIndex; //组对象索引
	private final int childIndex; //孩子对象索引
	private final PopupDialog dialog; //弹出框
	final HistoryFragment fragment; //HistoryFragment碎片对象
	
	/**
	 * 构造方法
	 */
	ResendClickListener(HistoryFragment fragment,int groupIndex, int childIndex,
			PopupDialog dialog) {
		this.fragment = fragment;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		FaxRecord faxRecord = fragment.records.get(groupIndex).get(childIndex); //获得记录
		SendFaxFragment.filePaths.add(faxRecord.filePath); //记录路径添到队列的文件路径中
		SendFaxFragment.pendingNumber = faxRecord.toNumber; //信息的号码
		// 按记录中的国家索引来定位国家
		FaxUtils.setCountry(fragment.getActivity(), FaxUtils.findCountryIndex(faxRecord.toCountry,fragment.getActivity()));
		File file = new File(faxRecord.filePath);
		String fileName = file.getName();
		fileName = fileName.substring(0, fileName.indexOf(".")); //文件名
		SendFaxFragment.fileNames.add(fileName); //添加文件名
		fragment.handler.sendEmptyMessage(5); //将文件添加发送框中
		dialog.dismiss(); //关闭对话框
	}

}
