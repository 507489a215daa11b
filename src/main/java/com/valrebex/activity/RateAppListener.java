/*
 * Click handler for a rate-the-app button in a popup: it looks for the market app among installed
 * packages and opens the app's store page in it, or falls back to a web page. The activity
 * supplies the package manager and startActivity, and the dialog is dismissed afterwards in both
 * cases.
 */
package com.valrebex.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.valrebex.tools.PopupDialog;

import java.util.List;

/**
*@Desc 应用评分的点击事件
*/
final class RateAppListener implements View.OnClickListener {
	private final PopupDialog dialog; // 弹出框
	final MainActivity activity;
	/**
	 * 构造方法
	 */
	RateAppListener(MainActivity activity,PopupDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Google Play
		String url = "http://play.google.com/store/apps/details?id=com.yashuaapp.valrebex&hl=en";
		String packageName = ""; //应用的包名
		PackageManager manager = activity.context.getPackageManager(); //包管理
		List<ApplicationInfo> installed = manager.getInstalledApplications(0); //得到安装过的应用列表
		int count = installed.size(); //得到安装过的应用的个数
		ApplicationInfo app = null; //用于描述应用信息的类
		// Scans every installed package; packageName stays empty unless the market package is
		// among them.
		for (int i = 0; i < count; i++) {
			app = installed.get(i);
			if (app.packageName.equals("com.android.vending")) { //应用的包名为市场的包名
				packageName = app.packageName; //获取到市场的包名
			}

		}
		// Empty means no market app was found, so the else branch hands the http URL to whatever
		// app handles ACTION_VIEW.
		if (!(packageName.equals(""))) { //市场的包名不为空
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=com.yashuaapp.valrebex&hl=en")); //解析出uri
			// Pinning the package keeps any other app from handling the market URI.
			marketIntent.setPackage(packageName); //用市场应用打开
			activity.startActivity(marketIntent); //开启Activity
		} else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		dialog.dismiss(); //关闭弹出框
	}

}
