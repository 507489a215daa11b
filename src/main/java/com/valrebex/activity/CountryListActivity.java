/*
 * Shows a selectable list of countries built from the parallel arrays in FaxUtils and records the
 * chosen one. onCreate loads the country tables if they are empty and turns each index into a row
 * of flag image and text. onListItemClick saves the tapped position through FaxUtils.setCountry
 * and then closes the screen.
 */
package com.valrebex.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.yashuaapp.valrebex.R;
import com.valrebex.tools.FaxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryListActivity extends ListActivity {

	Context context;

	private ArrayList<HashMap<String, Object>> items;

	private SimpleAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.countrylist);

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
		// Loads only when flagIds is null or empty, so tables already in memory are reused on
		// later openings.
		if (FaxUtils.flagIds == null || FaxUtils.flagIds.length <= 0)
			FaxUtils.loadCountryCodes(context);
		items = new ArrayList<HashMap<String, Object>>();
		// flagIds drives the loop, so isoCodes, countryNames and dialCodes must be at least as
		// long and in the same order; code XX, name Name and dial code 44 give the title
		// XX,Name(+44).
		for (int i = 0; i < FaxUtils.flagIds.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemTitle", FaxUtils.isoCodes[i] + ","
					+ FaxUtils.countryNames[i] + "(+" + FaxUtils.dialCodes[i]
					+ ")");
			item.put("ItemImage", FaxUtils.flagIds[i]);
			items.add(item);
		}
		// The map keys ItemTitle and ItemImage bind to the views with the same ids in
		// countrylist_item.
		adapter = new SimpleAdapter(this, items, R.layout.countrylist_item,
				new String[] { "ItemTitle", "ItemImage" }, new int[] {
						R.id.ItemTitle, R.id.ItemImage });
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.e("position", String.valueOf(position));
		// Rows were added in array order, so position equals the index into the FaxUtils arrays.
		FaxUtils.setCountry(context, position);
		this.finish();
	}
}
