package com.m123.chat.android.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.business.Manager;

/**
 * Version check before leaving an activity: when the configuration asks for a newer version than
 * the installed one, a dialog leads to the store; otherwise the next activity starts.
 */
public class VersioningUtils {

	private final Activity activity;
	private final Intent next;
	private final Manager manager;

	public VersioningUtils(Activity activity, Intent next, Manager manager) {
		this.activity = activity;
		this.next = next;
		this.manager = manager;
	}

	/**
	 * Shows the update dialog or starts the next activity (and finishes this one). May be called
	 * from any thread.
	 */
	public void showVersioningDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration configuration = manager.getConfiguration();
				if (configuration != null && configuration.getMinVersionCode() > getInstalledVersionCode()) {
					showUpdateDialog();
				} else {
					activity.startActivity(next);
					activity.finish();
				}
			}
		});
	}

	private long getInstalledVersionCode() {
		try {
			return PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
		} catch (Exception e) {
			return 0;
		}
	}

	private void showUpdateDialog() {
		AlertDialog alertDialog = DialogUtils.createStandardAlertDialog(activity,
				activity.getString(R.string.versionUpdateTitle),
				activity.getString(R.string.versionUpdateMessage),
				activity.getString(R.string.versionUpdateButton),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
						activity.finish();
					}
				},
				false);
		alertDialog.show();
	}
}
