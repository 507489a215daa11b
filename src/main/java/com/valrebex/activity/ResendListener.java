/*
 * Handles the resend button in a history record's popup. It puts the record's file path, number
 * and country back into the New fax page's shared static state, asks the main activity's handler
 * to redraw, and closes the popup. The path and the name are appended to two lists that must stay
 * index-aligned, because the delete handler removes the same index from both.
 */
package com.valrebex.activity;

import android.view.View;

import com.valrebex.fragment.SendFaxFragment;
import com.valrebex.tools.FaxUtils;
import com.valrebex.tools.PopupDialog;

import java.io.File;

/**
*@Desc 文件被点击的点击事件
*/
final class ResendListener implements View.OnClickListener {

	private final String filePath; //文件路径
	private final String phoneNumber; //电话号码
	private final String countryCode; //用于定位国家的数值
	private final PopupDialog dialog; //弹出框
	final MainActivity activity; 

	/**
	 * 构造方法
	 */
	ResendListener(MainActivity activity,String filePath, String phoneNumber,
			String countryCode, PopupDialog dialog) {
		this.activity = activity;
		this.filePath = filePath;
		this.phoneNumber = phoneNumber;
		this.countryCode = countryCode;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The path is added first and the name after it. Both lists grow by one together, so index
		// i names the same file in each.
		SendFaxFragment.filePaths.add(filePath); //文件路径队列添加文件路径
		SendFaxFragment.pendingNumber = phoneNumber; //待发送的号码
		//按传入的数值定位选择的国家
		FaxUtils.setCountry(activity.context, FaxUtils.findCountryIndex(Integer.parseInt(countryCode),activity.context));

		File file = new File(filePath);
		String fileName = file.getName();
		// The name must contain a dot. Only the part before the first dot is kept, so
		// "scan.v2.pdf" gives "scan".
		fileName = fileName.substring(0, fileName.indexOf("."));
		SendFaxFragment.fileNames.add(fileName); //文件名队列添加文件名
 
		// Sent after the path and name lists are filled, so the handler sees the new entry.
		activity.handler.sendEmptyMessage(5); //重绘界面
		dialog.dismiss(); //关闭弹出框
	}

}
