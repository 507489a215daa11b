/*
 * Click handler for a popup's close button: it only dismisses the given dialog, and the stored
 * activity reference is never read here.
 */
package com.valrebex.activity;

import android.view.View;

import com.valrebex.tools.PopupDialog;

/**
*@Desc 关闭按钮的点击事件
*/
final class CloseClickListener implements View.OnClickListener {

	private final PopupDialog dialog; //弹出框
	final MainActivity activity; //MainActivity对象

	/**
	 * 构造方法
	 */
	CloseClickListener(MainActivity activity,PopupDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss(); //关闭弹出框
	}
}
