/*
 * Click handler for a share button in a popup: it passes the activity's context to
 * FaxUtils.disableRate and then dismisses the dialog, in that order.
 */
package com.valrebex.activity;

import android.view.View;

import com.valrebex.tools.FaxUtils;
import com.valrebex.tools.PopupDialog;

/**
*@Desc 分享应用的点击事件
*/
final class ShareAppListener implements View.OnClickListener {

	private final PopupDialog dialog; //弹出框
	final MainActivity activity;

	/**
	 * 构造方法
	 */
	ShareAppListener(MainActivity activity,PopupDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		FaxUtils.disableRate(activity.context);
		dialog.dismiss(); //关闭弹出框
	}

}
