package com.m123.chat.android.library.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

/**
 * Base of the dialogs editing my profile on the server (preferences, personal data): buttonSave
 * sends the change on a worker thread, then broadcasts it to the profile screen and closes, or
 * shows the error (1001 and 3001 sign in again first).
 */
abstract class ProfileEditDialogFragment extends DialogFragment {

	protected Manager manager;
	private Button buttonSave;
	private ProgressBar progressBarWait;

	/**
	 * Reads the form and sends it (worker thread).
	 *
	 * @return the server's code, 0 when saved
	 */
	protected abstract int send();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ChatApplication.getInstance().getManager();
	}

	/**
	 * Wires buttonSave and progressBarWait of the dialog's view; action is the broadcast sent once
	 * saved.
	 */
	protected void initSave(View v, final String action) {
		buttonSave = (Button) v.findViewById(R.id.buttonSave);
		progressBarWait = (ProgressBar) v.findViewById(R.id.progressBarWait);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				buttonSave.setEnabled(false);
				ViewUtils.activeProgressBar(progressBarWait, true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = send();
						if (ret == 1001 || ret == 3001) {
							manager.reconnectUser(activity, PictureLoader.getInstance(activity));
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								done(activity, ret, action);
							}
						});
					}
				}).start();
			}
		});
	}

	private void done(Activity activity, int ret, String action) {
		buttonSave.setEnabled(true);
		ViewUtils.activeProgressBar(progressBarWait, false);
		if (ret == 0) {
			activity.sendBroadcast(new Intent(action));
			try {
				dismiss();
			}
			catch (Exception exception) {
			}
		}
		else {
			ViewUtils.alert(ChatApplication.getInstance().getString(R.string.httpFailure));
		}
	}
}
