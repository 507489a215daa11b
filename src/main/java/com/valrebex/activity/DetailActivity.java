/*
 * Displays one image in a zoomable view, titled with the name passed in the starting intent.
 * onCreate reads the name and path extras and starts a BitmapLoadTask. That task decodes and
 * rotates the file off the UI thread and hands the result to the view in onPostExecute.
 */
package com.valrebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yashuaapp.valrebex.R;
import com.valrebex.tools.FaxUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class DetailActivity extends Activity {

	ImageViewTouch photoView;

	private BitmapDrawable bitmapDrawable = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.detail);
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				// 透明导航栏
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				// 透明状态栏
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.bg_color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.maintitle);
		// Concatenating an empty string means a missing name extra shows the text null instead of
		// throwing.
		title.setText(intent.getStringExtra("name") + "");
		photoView = (ImageViewTouch) findViewById(R.id.photo);
		new BitmapLoadTask().execute(intent.getStringExtra("path"));
	}

	/**
	 * Decoding happens in doInBackground because decoding a full-size file would block the UI
	 * thread.
	 */
	final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

		private String path;

		protected final Bitmap doInBackground(String... params) {
			path = params[0];
			File file = new File(path);
			// The EXIF orientation is read from the file before decoding, because the decoded
			// pixels carry no orientation of their own; rotateBitmap then applies that angle.
			int exifRotation = FaxUtils.getExifRotation(file
					.getAbsolutePath());
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			bitmap = FaxUtils.rotateBitmap(exifRotation, bitmap);
			return bitmap;
		}

		protected final void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread; a failed decode gives null and leaves the view empty,
			// otherwise the drawable is also kept in bitmapDrawable.
			if (photoView != null && bitmap != null) {
				bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
				photoView.setImageDrawable(bitmapDrawable, photoView.getDisplayMatrix(), -1f, -1f);
			}
		}
	}
}
