/*
 * Shows the FAQ page full-screen with no title bar, locked to portrait, with its questions and
 * answers laid out in R.layout.faq.
 */
package com.valrebex.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.yashuaapp.valrebex.R;

/**
 * Shows the frequently asked questions with their answers.
 */
public class FAQActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since Android only accepts window features before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.faq);
	}
}
