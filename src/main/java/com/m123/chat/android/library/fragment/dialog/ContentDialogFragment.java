/*
 * Lets the user pick a file through the system picker and upload it either as the profile picture
 * or into an album, with a delete available for the profile picture. The picker result feeds
 * upload, which reads the bytes and calls the manager on a new thread; delete does the same for
 * the removal. Both threads end in sendResult, which packs the outcome into a Message for
 * WeakRefHandler. The handler runs updateView on the main thread to re-enable the buttons and then
 * either broadcast and close or show the error. albumStatus chooses the title, picker type,
 * manager call and event.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Picture dialog: picks a file with the system picker and uploads it as my profile picture
 * (newInstance()) or into an album (newInstance(1 private | 2 public)); for the profile picture it
 * also deletes the current one. The result is broadcast to the profile screens:
 * PictureProfileUploadEvent, ContentAlbumUploadEvent or PictureProfileDeleteEvent.
 */
public class ContentDialogFragment extends DialogFragment {

	/**
	 * Values of Message.arg1 that tell updateView whether obj holds a broadcast action or an error
	 * text.
	 */
	private static final int MSG_TYPE_DONE = 1;
	private static final int MSG_TYPE_ERROR = 2;

	private Manager manager;
	/** 0 the profile picture, 1 the private album, 2 the public album. */
	private int albumStatus;
	/**
	 * Created once and kept across view re-creation of this fragment; onCreateView only retargets
	 * it.
	 */
	private WeakRefHandler weakRefHandler;

	private Button buttonContentChoose;
	private Button buttonContentDelete;
	private ProgressBar progressBarWait;

	/**
	 * Registered in a field initializer because registerForActivityResult must be called before
	 * the fragment is created. The callback uploads only on RESULT_OK with a non-null Uri, so a
	 * cancelled pick does nothing.
	 */
	private final ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
						upload(result.getData().getData());
					}
				}
			});

	public ContentDialogFragment() {
	}

	/**
	 * Dialog of the profile picture.
	 */
	public static ContentDialogFragment newInstance() {
		return newInstance(0);
	}

	/**
	 * Dialog adding a content to an album (1 private, 2 public); 0 is the profile picture.
	 */
	public static ContentDialogFragment newInstance(int albumStatus) {
		ContentDialogFragment fragment = new ContentDialogFragment();
		Bundle args = new Bundle();
		args.putInt("ALBUM_STATUS", albumStatus);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments albumStatus stays 0, the profile-picture mode.
			albumStatus = getArguments().getInt("ALBUM_STATUS");
		}
		manager = ChatApplication.getInstance().getManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View v = inflater.inflate(R.layout.dialog_fragment_content, container);
		TextView textViewTitle = (TextView) v.findViewById(R.id.textViewContentDialogTitle);
		buttonContentChoose = (Button) v.findViewById(R.id.buttonContentChoose);
		buttonContentDelete = (Button) v.findViewById(R.id.buttonContentDelete);
		progressBarWait = (ProgressBar) v.findViewById(R.id.progressBarWait);

		if (albumStatus == 0) {
			textViewTitle.setText(R.string.profilePictureLabel);
			// Only an existing picture can be deleted.
			if (manager.getUser() != null && manager.getUser().getContent() != null) {
				buttonContentDelete.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Any status other than 2 gets the private album title.
			textViewTitle.setText(albumStatus == 2 ? R.string.dialogHelpAlbumPublicTitle : R.string.dialogHelpAlbumPrivateTitle);
		}

		if (weakRefHandler == null) {
			weakRefHandler = new WeakRefHandler(this);
		}
		else {
			weakRefHandler.setTarget(this);
		}

		buttonContentChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The system picker: a picture for the profile, a picture or a video for an album.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
				if (albumStatus == 0) {
					intent.setType("image/*");
				}
				else {
					// For albums the type is a wildcard, and EXTRA_MIME_TYPES narrows the picker
					// to images and videos.
					intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
				}
				pickerLauncher.launch(intent);
			}
		});

		buttonContentDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delete();
			}
		});
		return v;
	}

	/**
	 * Reads the picked file and uploads it on a worker thread.
	 */
	private void upload(final Uri uri) {
		// Returns without uploading when the fragment is detached, since the content resolver
		// comes from the activity.
		if (getActivity() == null) {
			return;
		}
		final ContentResolver resolver = getActivity().getContentResolver();
		// Both buttons are disabled before the thread starts, so no second pick or delete can
		// begin while this one runs; updateView re-enables them.
		setWorking(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int ret;
				try {
					// The whole file is held in memory. Any failure opening or reading it, or in
					// the manager call, ends as code -1, which sendResult reports with the generic
					// HTTP failure text.
					byte[] data = readAll(resolver.openInputStream(uri));
					String mimeType = resolver.getType(uri);
					if (albumStatus == 0) {
						ret = manager.uploadPictureProfile(data);
					}
					else {
						// Media type sent with an album upload: 1 for a "video/" MIME type,
						// otherwise 0, including when the resolver returns no type.
						int type = mimeType != null && mimeType.startsWith("video/") ? 1 : 0;
						ret = manager.uploadAlbumContent(data, albumStatus, type);
					}
				}
				catch (Exception exception) {
					ret = -1;
				}
				// Still on the worker thread; the event chosen here is broadcast only if ret is 0.
				sendResult(ret, albumStatus == 0 ? "com.m123.chat.android.library.PictureProfileUploadEvent" : "com.m123.chat.android.library.ContentAlbumUploadEvent");
			}
		}).start();
	}

	/**
	 * Deletes the profile picture on a worker thread.
	 */
	private void delete() {
		setWorking(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendResult(manager.deletePictureProfile(), "com.m123.chat.android.library.PictureProfileDeleteEvent");
			}
		}).start();
	}

	/**
	 * Worker thread: posts the broadcast to send (code 0) or the error text. 1001 and 3001 sign in
	 * again, then ask the user to retry.
	 */
	private void sendResult(int ret, String action) {
		Message msg = new Message();
		if (ret == 0) {
			msg.arg1 = MSG_TYPE_DONE;
			msg.obj = action;
		}
		else {
			// Sign-in happens on the worker thread before the error is posted, so the retry prompt
			// appears after it.
			if (ret == 1001 || ret == 3001) {
				manager.reconnectUser(getActivity(), PictureLoader.getInstance(ChatApplication.getContext()));
			}
			msg.arg1 = MSG_TYPE_ERROR;
			// Code 4003 shows the already-in-moderation text; every other non-zero code, including
			// -1 from upload, shows the HTTP failure text.
			msg.obj = ChatApplication.getInstance().getString(ret == 4003 ? R.string.uploadPictureAlreadyModeration : R.string.httpFailure);
		}
		// Views cannot be touched from this worker thread, so the handler carries the result to
		// the main looper.
		weakRefHandler.sendMessage(msg);
	}

	private void setWorking(boolean work) {
		buttonContentChoose.setEnabled(!work);
		buttonContentDelete.setEnabled(!work);
		ViewUtils.activeProgressBar(progressBarWait, work);
	}

	private void updateView(Message msg) {
		setWorking(false);
		// dismiss is wrapped because it throws once the fragment's state has been saved; the
		// broadcast has already gone out by then.
		if (msg.arg1 == MSG_TYPE_DONE) {
			if (getActivity() != null) {
				getActivity().sendBroadcast(new Intent((String) msg.obj));
			}
			try {
				dismiss();
			}
			catch (Exception exception) {
			}
		}
		else {
			ViewUtils.alert((String) msg.obj);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Stops at end of stream, where read returns -1; the finally block closes the stream
			// even when reading throws.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}

	/**
	 * Handler bound to the main looper, holding the fragment weakly.
	 */
	private static class WeakRefHandler extends Handler {

		private WeakReference<ContentDialogFragment> weakReference;

		private WeakRefHandler(ContentDialogFragment fragment) {
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// sends.
			super(Looper.getMainLooper());
			this.weakReference = new WeakReference<>(fragment);
		}

		private void setTarget(ContentDialogFragment fragment) {
			this.weakReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ContentDialogFragment fragment = weakReference.get();
			// A null referent means the fragment has been collected, and the result is dropped.
			if (fragment != null) {
				fragment.updateView(msg);
			}
		}
	}
}
