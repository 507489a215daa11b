/*
 * Opens a feedback email about a failed fax. On click it lists the apps that accept a plain-text
 * send and keeps those whose package or activity name looks like a mail client. It offers them in
 * a chooser with the recipient, subject and a body carrying size and the destination number. The
 * failure dialog is dismissed afterwards, whether or not any app matched.
 */
package com.valrebex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.View;

import com.valrebex.tools.PopupDialog;
import com.yashuaapp.valrebex.R;

import java.util.ArrayList;
import java.util.List;

final class FeedbackListener implements View.OnClickListener {
	final MainActivity activity;
	private final int size;
	private final String toNumber;
	private final PopupDialog dialog;

	FeedbackListener(MainActivity activity, int size, String toNumber, PopupDialog dialog) {
		this.activity = activity;
		this.size = size;
		this.toNumber = toNumber;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String[] receiver = { "support@mail.example" };
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		PackageManager packageManager = activity.context.getPackageManager();
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(
				emailIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfos) {
				Intent targetedShare = new Intent(Intent.ACTION_SEND);
				targetedShare.setType("text/plain");
				targetedShare.putExtra(Intent.EXTRA_SUBJECT, "ValreBex");

				// Only offer mail clients in the chooser
				if (resolveInfo.activityInfo.packageName.toLowerCase().contains(
						"mail")
						|| resolveInfo.activityInfo.name.toLowerCase().contains(
								"mail")
						|| resolveInfo.activityInfo.packageName.toLowerCase()
								.contains("inbox")
						|| resolveInfo.activityInfo.packageName.toLowerCase()
								.contains("com.fsck.k9")
						|| resolveInfo.activityInfo.name.toLowerCase()
								.contains("blue")) {
					targetedShare.putExtra(Intent.EXTRA_EMAIL, receiver);
					targetedShare.putExtra(Intent.EXTRA_SUBJECT,
							"ValreBex Feedback");
					// For size 2 and toNumber 123 the body reads "size :2--tonumber :123" followed
					// by a newline.
					targetedShare.putExtra(
							Intent.EXTRA_TEXT, "size :" + size + "--tonumber :"
									+ toNumber + "\n");
					targetedShare.setPackage(resolveInfo.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			if (targetedShareIntents.size() > 0) {
				// The first match becomes the chooser's base intent and is removed from the list
				// so the rest, passed as EXTRA_INITIAL_INTENTS, do not repeat it. Request code 3
				// falls to the default branch of MainActivity.onActivityResult, which ignores it.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0),
						activity.getString(R.string.select));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
								.toArray(new Parcelable[] {}));
				activity.startActivityForResult(chooserIntent, 3);
			}
		}
		dialog.dismiss();
	}
}
