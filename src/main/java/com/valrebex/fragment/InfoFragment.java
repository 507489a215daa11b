/*
 * Info screen with four rows: buy credits, FAQ, contact and rate. onCreateView inflates the layout
 * and registers this fragment as the click handler for every row, and onClick dispatches on the
 * view id. Each onResume reads the credits table and shows the total of its count column. The
 * figure therefore refreshes whenever the screen returns to the foreground, for example after
 * coming back from the purchase screen.
 */
package com.valrebex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrebex.activity.BuyCreditsActivity;
import com.valrebex.activity.FAQActivity;
import com.valrebex.database.DatabaseHelper;
import com.yashuaapp.valrebex.R;

import java.util.ArrayList;
import java.util.List;

/**
* @Desc 主要功能：购买点数+常见问题+联系我们(即反馈)+应用评分
*/
public final class InfoFragment extends Fragment implements View.OnClickListener  {

	View rootView; //根视图
	TextView creditsValue; // 显示剩余点数
	private DatabaseHelper dbHelper; //数据库的帮助类

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.credits: //购点数
			Intent buyIntent = new Intent(getActivity(), BuyCreditsActivity.class); //购买所用的点数页面
			this.startActivity(buyIntent);
			break;
		case R.id.faq: // 常见问题
			Intent faqIntent = new Intent(getActivity(), FAQActivity.class); //常见问题页面
			this.startActivity(faqIntent);
			break;
		case R.id.contanctus: //联系我们
			// 到邮箱
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("text/plain");
			String[] to = { "feedback@mailer.example" };
		    ArrayList<Intent> targetedShareIntents = new ArrayList<Intent> ();

		    // Asks the package manager which activities accept a plain-text send; only those are
		    // filtered below.
		    List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(mail, 0);
		    if (!resInfo.isEmpty()) {
		        for (ResolveInfo info : resInfo) {
		          Intent targetedEmail = new Intent(Intent.ACTION_SEND);
		          targetedEmail.setType("text/plain");
		          targetedEmail.putExtra(Intent.EXTRA_SUBJECT, "ValreBex"); 
		          // A candidate is kept when its package or activity name contains one of these
		          // substrings, compared in lower case. Each kept intent is pinned to its package
		          // and gets the recipient and a feedback subject, which replaces the earlier
		          // subject.
		          if(info.activityInfo.packageName.toLowerCase().contains("mail") 
		        			  ||info.activityInfo.name.toLowerCase().contains("mail") 
		        			  ||info.activityInfo.packageName.toLowerCase().contains("inbox") 
		        			  ||info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
		        			  ||info.activityInfo.name.toLowerCase().contains("blue") ) {//只保留邮件类应用
		              targetedEmail.putExtra(Intent.EXTRA_EMAIL, to);
		              targetedEmail.putExtra(Intent.EXTRA_SUBJECT, "ValreBex Feedback");
		              targetedEmail.setPackage(info.activityInfo.packageName);
		              targetedShareIntents.add(targetedEmail);
		          }
		        }
		        // With no matching app nothing opens. Otherwise the first kept intent becomes the
		        // chooser's main target and the rest are offered as initial intents; three matches
		        // give one target plus two extras.
		        if(targetedShareIntents.size()>0){
		        	Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.select));
		            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
		            // Request code 3; onActivityResult is not overridden in this class.
		            startActivityForResult(chooserIntent, 3);
		        }
		 
		      }
			  break;
		case R.id.rateus: //应用评分
			// Google Play
			//判断是否有google play应用，如果有就跳出，否则浏览器
			String packageName = "";
			PackageManager packageManager = getActivity().getPackageManager();
			List<ApplicationInfo> appList = packageManager.getInstalledApplications(0);//得到已经安装好的项目集合
			int size = appList.size();
			ApplicationInfo app = null;
			// Scans every installed package; packageName stays empty unless the market package is
			// among them.
			for (int i = 0; i < size; i++) {
				app = appList.get(i);
				if (app.packageName.equals("com.android.vending")) {
					packageName = app.packageName;
				}
			}

			// If the market app is present, the market URI opens in it alone; otherwise the web
			// URL goes to any app handling ACTION_VIEW.
			if (!(packageName.equals(""))) {

				Intent marketIntent = new Intent(Intent.ACTION_VIEW);

				marketIntent.setData(Uri
						.parse("market://details?id=com.yashuaapp.valrebex&hl=en"));
				marketIntent.setPackage(packageName);
				startActivity(marketIntent);
			} else {

				String url = "http://play.google.com/store/apps/details?id=com.yashuaapp.valrebex&hl=en";

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			break;
		}

	}

	/**
	 * 创建当前Fragment的视图
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.infofragment, container, false);
		// Kept for onResume, which needs it to read the credits.
		dbHelper = DatabaseHelper.getInstance(getActivity());
		RelativeLayout creditsRow = (RelativeLayout) rootView.findViewById(R.id.credits);
		RelativeLayout faqRow = (RelativeLayout) rootView.findViewById(R.id.faq);
		RelativeLayout contactRow = (RelativeLayout) rootView.findViewById(R.id.contanctus);
		RelativeLayout rateRow = (RelativeLayout) rootView.findViewById(R.id.rateus);
		creditsValue = (TextView) rootView.findViewById(R.id.creval);
		creditsRow.setOnClickListener(this);
		faqRow.setOnClickListener(this);
		contactRow.setOnClickListener(this);
		rateRow.setOnClickListener(this);
		return rootView;
	}

	/**
	 * 恢复操作
	 */
	@Override
	public final void onResume() {
		super.onResume();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Every credits row is read and only count is used. The values are summed, so rows
			// holding 5 and 20 give 25.
			Cursor cursor = db.query("credits", new String[] { "data", "count" },
					null, null, null, null, "id DESC");
			int credits = 0; //记录点数的大小
			while (cursor.moveToNext()) {
				credits += cursor.getInt(cursor.getColumnIndex("count")); //获取点数的大小
			}
			cursor.close();
			creditsValue.setText(credits + "  " + getString(R.string.creditst)); //格式为credits+空格+getString(R.string.creditst)
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

}
