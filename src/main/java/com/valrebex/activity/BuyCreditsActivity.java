/*
 * Lets the user buy credits through the Play Store in-app billing service and keeps a running
 * credit balance in the local credits table. onCreate binds to the billing service and wires four
 * buttons to product ids. onClick asks the service for a buy intent and launches it with request
 * code 1001. onActivityResult then parses the returned purchase, inserts one row holding the
 * bought amount, and hands the sku and token to FaxUtils and to a PurchaseTask thread. The balance
 * shown is the sum of all rows, recomputed by refreshCredits on every resume and after each
 * purchase.
 */
package com.valrebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.yashuaapp.valrebex.R;
import com.valrebex.database.DatabaseHelper;
import com.valrebex.tools.FaxUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCreditsActivity extends Activity implements View.OnClickListener {

	TextView creditsView;

	TextView buy5Button;

	TextView buy25Button;

	TextView buy60Button;

	TextView buy200Button;

	Context context;

	/**
	 * Last sum computed by refreshCredits; it stays 0 until the first resume.
	 */
	int totalCredits = 0;

	private DatabaseHelper dbHelper;

	/**
	 * Filled with the four product ids in onCreate; purchases do not read it, because onClick
	 * repeats the ids as literals.
	 */
	ArrayList<String> skus = new ArrayList<String>();

	ServiceConnection serviceConnection = new BuyConnection(this);

	Map<String, String> skuPrices;

	@SuppressLint("HandlerLeak")
	Handler handler = new BuyHandler(this);

	/**
	 * onDestroy treats a non-null value as proof that the bind succeeded, and only then unbinds.
	 */
	IInAppBillingService billingService;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.buycredits);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// 透明导航栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.bg_color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		context = this;
		dbHelper = DatabaseHelper.getInstance(context);

		// Product ids in button order; the number in each id matches the credits onActivityResult
		// grants for it.
		skus.add("credits5");
		skus.add("credits25");
		skus.add("credits60");
		skus.add("credits200");

		creditsView = (TextView) findViewById(R.id.buycreval);
		buy5Button = (TextView) findViewById(R.id.buy5);
		buy25Button = (TextView) findViewById(R.id.buy25);
		buy60Button = (TextView) findViewById(R.id.buy60);
		buy200Button = (TextView) findViewById(R.id.buy200);

		buy5Button.setOnClickListener(this);
		buy25Button.setOnClickListener(this);
		buy60Button.setOnClickListener(this);
		buy200Button.setOnClickListener(this);
		// Buttons start unclickable, and onCreate never re-enables them.
		buy5Button.setClickable(false);
		buy25Button.setClickable(false);
		buy60Button.setClickable(false);
		buy200Button.setClickable(false);
		// Binding is asynchronous; setting the package limits the intent to the Play Store app,
		// and BIND_AUTO_CREATE starts the service if it is not running.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingService != null) {
			unbindService(serviceConnection);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so rows added or removed while the activity was paused show
		// up on return.
		refreshCredits();
	}

	// Sums all credit rows, shows the total and saves it Base64-encoded to external storage
	private void refreshCredits() {
		Cursor mCursor = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Every row is summed regardless of order; rows with counts 1, 25 and 5 give 31, which
			// becomes both totalCredits and the displayed text.
			mCursor = db.query("credits", new String[] { "data", "count" },
					null, null, null, null, "id DESC");

			int allcount = 0;
			while (mCursor.moveToNext()) {
				int count = mCursor.getInt(mCursor.getColumnIndex("count"));
				allcount = allcount + count;
			}
			mCursor.close();
			String strInfo = String.valueOf(allcount);
			totalCredits = allcount;
			creditsView.setText(String.valueOf(allcount));
			// The total is Base64-encoded and written to cre/android.txt, the same file
			// DatabaseHelper.readCreditsFile decodes to seed a newly created database.
			strInfo = Base64.encodeToString(strInfo.getBytes(), Base64.DEFAULT);
			Log.e("credits", totalCredits + strInfo);
			FaxUtils.appendLog(strInfo, Environment.getExternalStorageDirectory() + "/cre/", "android.txt");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// No transaction is started here; this only ends one if the shared connection is
			// already inside one.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Stays credits5 when the view id matches none of the buttons.
		String sku = "credits5";
		switch (view.getId()) {
		case R.id.buy5:
			sku = "credits5";
			break;
		case R.id.buy25:
			sku = "credits25";
			break;
		case R.id.buy60:
			sku = "credits60";
			break;
		case R.id.buy200:
			sku = "credits200";
			break;
		default:
			break;
		}
		try {
			Log.e("sku", sku);
			// Passes API version 3, item type inapp and a fixed developer payload string; the
			// returned bundle carries the PendingIntent under BUY_INTENT.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
					sku, "inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			// Request code 1001 is what onActivityResult checks to recognise this purchase flow;
			// the three zeros add no fill-in intent flags or extra flags.
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
					new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (RemoteException | IntentSender.SendIntentException e) {
			e.printStackTrace();
			Log.e("erro", e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 1001) {
				// RESPONSE_CODE defaults to 0 when absent, so in that case only resultCode has to
				// confirm success.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				final String purchaseData = data
						.getStringExtra("INAPP_PURCHASE_DATA");
				if (resultCode == RESULT_OK && responseCode == 0) {
					JSONObject jo = new JSONObject(purchaseData);
					final String sku = jo.getString("productId");
					final String purchaseToken = jo.getString("purchaseToken");
					Log.e("erro", "You have bought the " + sku
							+ ". Excellent choice,adventurer!");
					// An unrecognised productId leaves credit at 0, and a row with count 0 is
					// still inserted. Example: credits25 inserts 25, raising a balance of 31 to
					// 56.
					int credit = 0;
					if (sku.equals("credits5")) {
						credit = 5;
					} else if (sku.equals("credits25")) {
						credit = 25;
					} else if (sku.equals("credits60")) {
						credit = 60;
					} else if (sku.equals("credits200")) {
						credit = 200;
					}
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					try {
						ContentValues initialValues = new ContentValues();
						initialValues.put("data",
								String.valueOf(System.currentTimeMillis()));
						initialValues.put("count", credit);
						db.insert("credits", "id", initialValues);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (db != null && db.inTransaction()) {
							db.endTransaction();
						}
					}
					// Runs after the insert, so the displayed total and the file both include the
					// new row.
					refreshCredits();
					// The sku and token are saved through FaxUtils before PurchaseTask is started
					// on a separate thread with them and this activity.
					FaxUtils.setSku(context, sku);
					FaxUtils.setPurchaseToken(context, purchaseToken);
					new Thread(new PurchaseTask(this, sku, purchaseToken))
							.start();
				}
			}
		} catch (JSONException e) {
			Log.e("erro", "Failed to parse purchase data.");
			e.printStackTrace();
		}
	}

	/**
	 * Passes its argument to the service's consumePurchase and logs a zero response as success. It
	 * then fetches the first page of owned inapp items, since the continuation token is null, and
	 * logs each signature and sku. It changes no local state.
	 */
	final public void consumePurchase(String sku) {
		int response;
		try {
			response = billingService.consumePurchase(3, getPackageName(),
					sku);
			if (response == 0) {
				Log.e("erro", "consumesuccess");
			}
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp",
					null);
			response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				final ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				final ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				final ArrayList<String> signatureList = ownedItems
						.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				final String continuationToken = ownedItems
						.getString("INAPP_CONTINUATION_TOKEN");
				Log.e("continuationToken", continuationToken + "");
				// The three lists are parallel: index i in each one describes the same purchase.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String signature = signatureList.get(i);
					String nowsku = ownedSkus.get(i);
					Log.e("signature", signature + "");
					Log.e("sku", nowsku + "");
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
