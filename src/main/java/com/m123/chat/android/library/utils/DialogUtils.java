package com.m123.chat.android.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.m123.chat.android.library.R;

/**
 * Builders of the app's standard alert dialogs.
 */
public class DialogUtils {

	/**
	 * A dialog with a title, a message and one button.
	 */
	public static AlertDialog createStandardAlertDialog(Context context, String title, String message,
			String positiveLabel, DialogInterface.OnClickListener positiveListener, boolean cancelable) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveLabel, positiveListener)
				.setCancelable(cancelable)
				.create();
	}

	/**
	 * A dialog with a title, a message, a positive and a negative button.
	 */
	public static AlertDialog createStandardAlertDialog(Context context, String title, String message,
			String positiveLabel, DialogInterface.OnClickListener positiveListener,
			String negativeLabel, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveLabel, positiveListener)
				.setNegativeButton(negativeLabel, negativeListener)
				.setCancelable(cancelable)
				.create();
	}

	/**
	 * A dialog with a title, a custom content view, a positive and a negative button. Used by
	 * profile (MyProfileFragment).
	 */
	public static AlertDialog createCustomMapAlertDialog(Activity activity, String title, View content,
			String positiveLabel, DialogInterface.OnClickListener positiveListener,
			String negativeLabel, DialogInterface.OnClickListener negativeListener) {
		if (activity == null) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(content)
				.setPositiveButton(positiveLabel, positiveListener)
				.setNegativeButton(negativeLabel, negativeListener)
				.create();
	}

	/**
	 * Blocking alert of a refused access (ad-blocking DNS, VPN): it cannot be dismissed, its button
	 * closes the activity.
	 */
	public static void displayForbiddenAccessAlert(final Activity activity, String title, String message, Drawable icon) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setIcon(icon)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
	}
}
