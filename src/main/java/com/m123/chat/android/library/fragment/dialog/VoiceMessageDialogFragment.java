/*
 * Plays the first content of a message passed in the arguments by streaming its URL through a
 * MediaPlayer that exists only while playing. onCreateView wires a toggle button and starts
 * playback at once. play creates the player and prepares it asynchronously, and stop releases it
 * and resets the label. The player field doubles as the playing state: the toggle relies on stop
 * setting it back to null, which the completion callback and onDestroyView also trigger.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.utils.ViewUtils;

/**
 * Plays the voice content (the first content) of a chat message, with a play / stop button.
 */
public class VoiceMessageDialogFragment extends DialogFragment {

	private Message message;
	/**
	 * Non-null only between play and stop; the toggle reads it to decide which one to call.
	 */
	private MediaPlayer mediaPlayer;
	private Button buttonVoicePlay;

	public static VoiceMessageDialogFragment newInstance(Message message) {
		Bundle args = new Bundle();
		args.putParcelable("MESSAGE", message);
		VoiceMessageDialogFragment fragment = new VoiceMessageDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = getArguments().getParcelable("MESSAGE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_fragment_voice_message, container, false);
		buttonVoicePlay = (Button) view.findViewById(R.id.buttonVoicePlay);
		buttonVoicePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					play();
				}
				else {
					stop();
				}
			}
		});
		view.findViewById(R.id.buttonVoiceClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Playback starts as the dialog opens, and only after buttonVoicePlay is assigned, since
		// play and stop both set its text.
		play();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases the player before the view goes, so audio does not continue after the dialog
		// closes.
		stop();
		super.onDestroyView();
	}

	/**
	 * Streams the voice content from its URL; the button then stops it.
	 */
	private void play() {
		mediaPlayer = new MediaPlayer();
		try {
			// Takes the first content; an empty contents list throws here and lands in the error
			// branch below.
			mediaPlayer.setDataSource(message.getContents().get(0).getExternalUrl());
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					// start waits until the asynchronous preparation has finished.
					player.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					stop();
				}
			});
			// prepareAsync returns at once, so fetching the stream does not block the UI thread.
			mediaPlayer.prepareAsync();
			buttonVoicePlay.setText(R.string.voiceMessageStop);
		} catch (Exception e) {
			// On failure the partly set-up player is released and the label goes back to play.
			stop();
			ViewUtils.alert(ChatApplication.getInstance().getString(R.string.voiceMessageError));
		}
	}

	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		buttonVoicePlay.setText(R.string.voiceMessagePlay);
	}
}
