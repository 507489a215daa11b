/*
 * Runs the activity's requests on the UI thread, keyed by what. Message 1 launches the camera or a
 * file picker, 2 reloads credits and shows the sent list, and 3 shows a success or failure dialog
 * for a finished fax. Message 4 opens BuyCreditsActivity and 5 returns to the new-fax tab. Camera
 * and picker results come back through MainActivity.onActivityResult as requests 11 and 10.
 */
package com.valrebex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrebex.tools.FaxUtils;
import com.valrebex.tools.PopupDialog;
import com.yashuaapp.valrebex.R;

import java.io.File;
import java.io.IOException;

final class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
        if (msg.what == 1) {
        	try {
				// arg1 0 means camera, 1 an image picker, and any other value a PDF picker.
				int chooseFileType = msg.arg1;
				if (chooseFileType == 0) {
					// The file is named after the current millisecond time; a file with that name
					// is deleted and an empty one created for the camera. If creation fails, the
					// error is printed and the camera still launches.
					File photoFile = new File(activity.saveDir,
							System.currentTimeMillis() + ".jpg");
					try {
						if (photoFile.exists()) {
							photoFile.delete();
						}
						photoFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					activity.photoPath = photoFile.getAbsolutePath();
					activity.photoUri = Uri.fromFile(photoFile);
					Intent captureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							activity.photoUri);
					activity.startActivityForResult(captureIntent, 11);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

					if (chooseFileType == 1) {
						intent.setType("image/*");
					} else {
						intent.setType("application/pdf");
					}
					// If no app can handle the picker, ActivityNotFoundException is ignored and
					// nothing opens.
					try {
						activity.startActivityForResult(intent, 10);
					} catch (ActivityNotFoundException ex) {
					}

				}
			} catch (Exception e) {
				Log.e("selectRes", e.getMessage() + "");
			}

		} else if (msg.what == 2) {
			activity.updateCredits();
			// Refresh runs before showSentPage, so a sent fragment not yet created is skipped here
			// and built when shown.
			activity.refreshSentList();
			activity.showSentPage();
		} else if (msg.what == 4) {
			activity.startActivity(new Intent(activity.context,
					BuyCreditsActivity.class));
		} else if (msg.what == 3) {
			// The sent list is refreshed for both outcomes before a dialog is chosen.
			activity.refreshSentList();
			Bundle bundle = msg.getData();
			if (bundle.getBoolean("status")) {
				// A successful fax shows the rating dialog only while FaxUtils.isRatePending
				// returns true; otherwise nothing more happens.
				if (FaxUtils.isRatePending(activity.context)) {
					String cost = bundle.getString("cost");
					String tonumber = bundle.getString("tonumber");
					// cost must be a decimal integer string. For 3 the plural rateuss text is
					// formatted with 3 and the number; 1 or less uses rateus.
					int count = Integer
							.parseInt(cost);
					Resources resources = activity
							.getResources();
					String rateText = resources
							.getString(R.string.rateus);
					if (count > 1) {
						String plural = resources
								.getString(R.string.rateuss);
						rateText = String
								.format(plural, count, tonumber);
					} else {
						rateText = String.format(
								rateText, count, tonumber);
					}
					View success = View
							.inflate(
									activity.context,
									R.layout.success, null);
					TextView title = (TextView) success
							.findViewById(R.id.title);
					RelativeLayout rate = (RelativeLayout) success
							.findViewById(R.id.rateus);
					RelativeLayout never = (RelativeLayout) success
							.findViewById(R.id.never);
					TextView cancle = (TextView) success.findViewById(R.id.cancle);
					final PopupDialog successDialog = new PopupDialog(
							activity.context, success);
					title.setText(rateText);

					successDialog.show();
					rate.setOnClickListener(new RateAppListener(activity, successDialog));

					never.setOnClickListener(new ShareAppListener(activity, successDialog));
					
					cancle.setOnClickListener(new CloseClickListener(activity, successDialog));
				}
			} else {
				final String filePath = bundle
						.getString("filepath");
				final String tonumber = bundle.getString("tonumber");
				final String tocontry = bundle.getString("tocontry");

				// size is taken from the cost extra, so a non-numeric cost throws here before any
				// dialog is built.
				final int size = Integer.parseInt(bundle
						.getString("cost"));

				Resources resources = activity
						.getResources();
				String contactText = resources
						.getString(R.string.contactus);
				// Counts above 1 use contactuss; for 2 it is formatted with 2 and the number.
				if (size > 1) {
					String plural = resources
							.getString(R.string.contactuss);
					contactText = String.format(plural, size,
							tonumber);
				} else {
					contactText = String.format(contactText, size,
							tonumber);
				}
				View failed = View.inflate(
						activity.context,
						R.layout.failed, null);
				TextView title = (TextView) failed
						.findViewById(R.id.title);
				RelativeLayout contactus = (RelativeLayout) failed
						.findViewById(R.id.contactus);
				RelativeLayout resend = (RelativeLayout) failed
						.findViewById(R.id.resend);
				TextView cancleTv = (TextView) failed.findViewById(R.id.cancle);

				final PopupDialog failDialog = new PopupDialog(
						activity.context, failed);
				title.setText(contactText);
				failDialog.show();
				// FeedbackListener dismisses the dialog after offering the mail chooser;
				// ResendListener receives the broadcast's file path, number and country.
				contactus.setOnClickListener(new FeedbackListener(activity, size, tonumber, failDialog));

				resend.setOnClickListener(new ResendListener(activity, filePath, tonumber, tocontry, failDialog));

				cancleTv.setOnClickListener(new CancelClickListener(activity, failDialog));
			}
		} else if (msg.what == 5) {
			activity.showNewPage();
		}
	}
}
