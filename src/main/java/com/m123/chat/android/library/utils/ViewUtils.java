package com.m123.chat.android.library.utils;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.m123.chat.android.library.application.ChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * View helpers. They may be called from worker threads: the view work is then posted to the
 * main thread.
 */
public class ViewUtils {

	private static Typeface typeface;

	/**
	 * Shows (active) or hides a progress bar.
	 */
	public static void activeProgressBar(final ProgressBar progressBar, final boolean active) {
		if (progressBar == null) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Sets the app's font (asset fonts/font.ttf) on each text view.
	 */
	public static void updateTypeFace(ArrayList<? extends TextView> textViews) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(ChatApplication.getInstance().getAssets(), "fonts/font.ttf");
		}
		for (TextView textView : textViews) {
			if (textView != null) {
				textView.setTypeface(typeface);
			}
		}
	}

	/**
	 * Shows a toast with the text.
	 */
	public static void alert(final String text) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ChatApplication.getContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Enables or disables each view. Used by profile (ContentAlbumDialogFragment).
	 */
	public static void setEnabled(List<? extends View> views, boolean enabled) {
		for (View view : views) {
			view.setEnabled(enabled);
		}
	}

	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
