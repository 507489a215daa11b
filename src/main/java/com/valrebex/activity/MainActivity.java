/*
 * Hosts three tabs (new fax, sent history, info) by swapping fragments into one container and
 * recoloring the tab bar. At creation it sets a static value in another package from a saved flag
 * and from the device's country, timezone and line number. It also loads country codes, creates
 * the save folder, registers a receiver for fax results and starts FaxUpdateService. MainHandler
 * carries requests back here: picked files and camera shots return through onActivityResult into
 * SendFaxFragment's static lists, and fax results become dialogs. Credits are re-summed from the
 * database on each resume.
 */
package com.valrebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrebex.database.DatabaseHelper;
import com.valrebex.fragment.HistoryFragment;
import com.valrebex.fragment.InfoFragment;
import com.valrebex.fragment.SendFaxFragment;
import com.valrebex.tools.FaxUpdateService;
import com.valrebex.tools.FaxUtils;
import com.yashuaapp.valrebex.R;

import java.io.File;
import java.util.TimeZone;

public class MainActivity extends Activity implements View.OnClickListener{

	private SendFaxFragment newFaxFragment;
	private InfoFragment infoFragment;
	
	LinearLayout sendLayout;
	LinearLayout infoLayout;
	LinearLayout newLayout;
	TextView sendText;
	TextView infoText;
	TextView newText;
	ImageView sendImage;
	ImageView infoImage;
	ImageView newImage;
	TextView mainTitle;
	
	Uri photoUri;	
	private DatabaseHelper dbHelper;
	/**
	 * Total of the count column across all credits rows, written by updateCredits and static so
	 * other classes can read it without an instance.
	 */
	public static int creditCount = 0;
	String photoPath;
	/**
	 * onCreate creates this folder only when external storage is mounted; camera shots are created
	 * inside it.
	 */
	String saveDir = Environment.getExternalStorageDirectory() + "/valrebex/";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	FaxInfoReceiver faxReceiver;
	
	/**
	 * Created at field initialization, so it exists before onCreate hands it to the fragments;
	 * FaxInfoReceiver also posts to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new MainHandler(this);
	
	Context context;
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) photoPath = savedInstanceState.getString("photoPath");
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		
		context = this;

		try{
		// The saved flag sets the starting value. The region check below can force 2 and save the
		// flag, so later launches take this first branch.
		if(FaxUtils.isUsingNew(context))
			com.phaxio.c.h = 2;
		else
			com.phaxio.c.h = 1;
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String sim = tm.getLine1Number();
		
		String country = getResources().getConfiguration().locale.getCountry();
		
		// Format the raw timezone offset as "GMT+hh:mm"
		int rawOffset = TimeZone.getDefault().getRawOffset() / (60 * 1000);
		// getRawOffset ignores daylight saving. For example, -19800000 ms is -330 minutes, giving
		// sign '-', hours 5, minutes 30 and GMT-05:30; 28800000 ms gives GMT+08:00.
		char sign;
		if (rawOffset < 0) {
		    sign = '-';
		    rawOffset = -rawOffset;
		} else {
		    sign = '+';
		}
		int hours = rawOffset / 60;
		int minutes = rawOffset % 60;
		// Capacity 9 fits GMT, the sign, two hour digits, the colon and two minute digits.
		StringBuilder builder = new StringBuilder(9);
		builder.append("GMT").append(sign);
		appendPadded(builder, hours);
		builder.append(':');
		appendPadded(builder, minutes);
		String timezone = builder.toString();
		
		Log.e("getcon", country+"-------------"+timezone+"===="+sim);
		// If getLine1Number throws, this check never runs. If it returns null, sim.contains throws
		// only when the country and timezone tests both fail. Either way the catch keeps the value
		// chosen from the saved flag.
		if(country.equals("CN")||timezone.equals("GMT+08:00")||sim.contains("+86")){
			com.phaxio.c.h = 2;
			FaxUtils.setUseNew(context);
			Log.e("MODE", (com.phaxio.c.h)+"");
		}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("erro", e.toString());
		}
		
		try{
		// If this throws, dbHelper stays null and the updateCredits call from onResume fails
		// inside onResume's catch.
		dbHelper = DatabaseHelper.getInstance(context);
		
		// Translucent bars need API 19; setStatusBarColor needs API 21 and only takes effect with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
	    {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        getWindow().addFlags(
	        		WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
			Window window = this.getWindow();  
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			window.setStatusBarColor(getResources().getColor(R.color.bg_color));    
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Country codes live in FaxUtils' static arrays, so they load once per process unless
		// flagIds is null or empty.
		if (FaxUtils.flagIds == null || FaxUtils.flagIds.length <= 0)
			FaxUtils.loadCountryCodes(this);
        
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new File(saveDir).mkdirs();
		}
		mainTitle = (TextView)findViewById(R.id.maintitle);
		sendText = (TextView)findViewById(R.id.sendtext);
		infoText = (TextView)findViewById(R.id.infotext);
		newText = (TextView)findViewById(R.id.newtext);
		sendLayout = (LinearLayout)findViewById(R.id.sendlayout);
		infoLayout = (LinearLayout)findViewById(R.id.infolayout);
		newLayout = (LinearLayout)findViewById(R.id.newlayout);
		sendImage = (ImageView)findViewById(R.id.sendimge);
		infoImage = (ImageView)findViewById(R.id.infoimge);
		newImage = (ImageView)findViewById(R.id.newimge);
		sendLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		newLayout.setOnClickListener(this);

		mainTitle.setText(R.string.newfax);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		newFaxFragment = new SendFaxFragment();
		transaction.replace(R.id.id_content, newFaxFragment);
		transaction.commit();
		// commit only schedules the transaction, so the handler is set before the fragment is
		// attached.
		newFaxFragment.setHandler(handler);

		// From API 33 a dynamic receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// keeps other apps from sending it this action.
		IntentFilter filter = new IntentFilter("com.fax.broadcasttest.FAXINFO");
		faxReceiver = new FaxInfoReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(faxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(faxReceiver, filter);
		}
		
		Intent intent = new Intent(this, FaxUpdateService.class);
		startService(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the total is reloaded after returning from another screen; on
		// any exception creditCount keeps its last value.
		try{
			updateCredits();
		}
		catch(Exception e)
		{
			
		}
	}
	
	public final void refreshSentList()
	{
		// Null until the sent tab has been shown once, so a refresh before then does nothing.
		if (sentFragment != null) sentFragment.refresh();
	}

	private HistoryFragment sentFragment;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		// Request 10 comes from MainHandler's file picker and 11 from its camera intent; any other
		// code is ignored.
		switch(requestCode)
		{
		case 10:
			if (resultCode==RESULT_OK) { 
				try
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						Uri uri = data.getData();
						if (DocumentsContract.isDocumentUri(this, uri)) {
							String id = DocumentsContract.getDocumentId(uri);
							if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
								// For the id primary:Download/a.pdf the path becomes the storage
								// root plus /Download/a.pdf. Other volumes leave path null, so new
								// File throws below and the toast appears.
								String[] split = id.split(":");
								String type = split[0];
								if ("primary".equalsIgnoreCase(type)) {
									path = Environment.getExternalStorageDirectory() + "/" + split[1];
								}
							} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {

								// The id image:42 yields the selection _id=42, queried against the
								// external images table.
								String selection = "_id=" + id.split(":")[1]; 
								path = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

							} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
								// The downloads id is parsed as a long and appended to the public
								// downloads URI; a non-numeric id throws and shows the toast.
								Uri contentUri = ContentUris.withAppendedId(
										Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
								path = queryDataPath(contentUri, null);
							}

						} else if ("content".equalsIgnoreCase(uri.getScheme())) {
							path = queryDataPath(uri, null);
						} else if ("file".equalsIgnoreCase(uri.getScheme())) {
							path = uri.getPath();
						}
					}
					else
					{
						Uri uri = data.getData();
						path = queryDataPath(uri, null);
					}
					// A null path from any branch makes this constructor throw, which leads to the
					// filenotexists toast.
					File file = new File(path);
					path = file.getAbsolutePath();
					Log.e("path", "path = " + path);
					String fileName = file.getName();
					// Keeps the name up to its first dot, so scan.page1.pdf gives scan; a name
					// with no dot throws and shows the toast.
					fileName = fileName.substring(0, fileName.indexOf("."));
					// fileNames and filePaths are parallel static lists; adding to both keeps
					// their indexes aligned before the fragment redraws.
					SendFaxFragment.fileNames.add(fileName);
					SendFaxFragment.filePaths.add(path);
					newFaxFragment.refreshFileList();
				}catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.filenotexists, Toast.LENGTH_LONG).show();
				}
			}
			
		break;
		case 11:
			if (resultCode==RESULT_OK) { 
				try
				{
					// photoPath is set by MainHandler just before the camera launches, and kept
					// when the activity is recreated for the result.
					File file = new File(photoPath);
					path = file.getAbsolutePath();
					Log.e("path", "path = " + path);
					String fileName = file.getName();
					fileName = fileName.substring(0, fileName.indexOf("."));
					SendFaxFragment.fileNames.add(fileName);
					SendFaxFragment.filePaths.add(path);
					newFaxFragment.refreshFileList();
				}catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.filenotexists, Toast.LENGTH_LONG).show();
				}
			}
			
		break;
		default:
		break;
		}
	}
	
	    /**
	     * Returns the DATA column of the first matching row, or null when there is no cursor or no
	     * row. The finally block closes the cursor even if reading throws.
	     */
	    private String queryDataPath(Uri contentUri, String selection) {
			String path = null;
			Cursor cursor = null;
			cursor = getContentResolver().query(contentUri, null, selection, null, null);
			int columnIndex;
			if (cursor != null) {
				try {
				if (cursor.moveToFirst())
				{
					columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					path = cursor.getString(columnIndex);
				}
				} finally {
				cursor.close();
				}
			}
			
			return path;
		}
	
	/**
	 * Reuses one HistoryFragment, gives it the handler and marks the sent tab selected and the
	 * other two unselected.
	 */
	public final void showSentPage() {
		try
		{
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (sentFragment == null) sentFragment = new HistoryFragment();
			transaction.replace(R.id.id_content, sentFragment);
			sentFragment.setHandler(handler);
			transaction.commit();
		} catch (IllegalStateException e)
		{
			// commit throws IllegalStateException once the activity's state is saved; the title
			// and tab colors are still updated afterwards.
			e.printStackTrace();
		}
		mainTitle.setText(R.string.sent);
		
		sendText.setTextColor(getResources().getColor(R.color.textclicked));
		sendImage.setImageResource(R.drawable.paper_plane_cs);
		infoText.setTextColor(getResources().getColor(R.color.textenclicked));
		infoImage.setImageResource(R.drawable.xinxi_xi);
		newText.setTextColor(getResources().getColor(R.color.textenclicked));
		newImage.setImageResource(R.drawable.archive_hs);
	}
	
	/**
	 * Mirrors showSentPage for the new-fax tab, but has no IllegalStateException guard, so a late
	 * commit propagates.
	 */
	public final void showNewPage() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (newFaxFragment == null) newFaxFragment = new SendFaxFragment();
		transaction.replace(R.id.id_content, newFaxFragment);
		newFaxFragment.setHandler(handler);
		transaction.commit();
		mainTitle.setText(R.string.newfax);

		sendText.setTextColor(getResources().getColor(R.color.textenclicked));
		sendImage.setImageResource(R.drawable.paper_plane);
		infoText.setTextColor(getResources().getColor(R.color.textenclicked));
		infoImage.setImageResource(R.drawable.xinxi_xi);
		newText.setTextColor(getResources().getColor(R.color.textclicked));
		newImage.setImageResource(R.drawable.archive_cs);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendlayout:
			showSentPage();
		break;
		case R.id.newlayout:
			showNewPage();
		break;
		// The info tab is switched inline, and unlike the other two fragments InfoFragment gets no
		// handler.
		case R.id.infolayout:
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (infoFragment == null) infoFragment = new InfoFragment();
			transaction.replace(R.id.id_content, infoFragment);
			transaction.commit();
			mainTitle.setText(R.string.info);

			sendText.setTextColor(getResources().getColor(R.color.textenclicked));
			sendImage.setImageResource(R.drawable.paper_plane);
			infoText.setTextColor(getResources().getColor(R.color.textclicked));
			infoImage.setImageResource(R.drawable.xinxi_cs);
			newText.setTextColor(getResources().getColor(R.color.textenclicked));
			newImage.setImageResource(R.drawable.archive_hs);
		break;
		}
	}
	
	/**
	 * Turns each fax-result broadcast into message 3 for MainHandler, copying the extras into a
	 * bundle. A missing status defaults to false, which MainHandler treats as a failure.
	 */
	public class FaxInfoReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			boolean status = intent.getBooleanExtra("status", false);
			String filepath = intent.getStringExtra("filepath");
			String tonumber = intent.getStringExtra("tonumber");
			String tocontry = intent.getStringExtra("tocontry");
			String cost = intent.getStringExtra("cost");
			bundle.putBoolean("status", status);
			bundle.putString("filepath", filepath);
			bundle.putString("tonumber", tonumber);
			bundle.putString("tocontry", tocontry);
			bundle.putString("cost", cost);
			
			message.what = 3;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	  
	/**
	 * Left-pads to two digits: 5 becomes 05 and 12 stays 12. Values of three or more digits are
	 * appended unchanged because the loop then runs zero times.
	 */
	private static void appendPadded(StringBuilder builder, int val) {
	    String str = Integer.toString(val);
	    int length = str.length();
	    for (int i = 0; i < 2 - length; i++) {
	        builder.append('0');
	    }
	    builder.append(str);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(faxReceiver);
	}

	/**
	 * Sums count over every credits row into creditCount, then appends the total, Base64-encoded,
	 * to cre/android.txt under external storage. Rows with counts 5 and 25 give 30, and the
	 * encoded text is that of the string 30.
	 */
	public final void updateCredits()
	{	  
		// This call sits outside the try, so a null dbHelper or an open failure propagates to the
		// caller, where onResume catches it.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Only count is read, and the id DESC order has no effect on the sum.
			Cursor c = db.query("credits", new String[] { "data", "count" },
					null, null, null, null, "id DESC");
			
			int count = 0;
			while (c.moveToNext()) count += c.getInt(c.getColumnIndex("count"));
			c.close();
			String str = count+"";

			creditCount = count;
			
			// Base64.DEFAULT ends the encoded text with a newline, so each appended entry ends its
			// own line.
			str = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
			Log.e("credits", creditCount+""+str);
			FaxUtils.appendLog(str, Environment.getExternalStorageDirectory()+"/cre/", "android.txt");
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null){
				// Nothing in this method begins a transaction; this only ends one already open on
				// the shared database object.
				if(db.inTransaction())
					db.endTransaction();
				
			}
		}
	}
}
