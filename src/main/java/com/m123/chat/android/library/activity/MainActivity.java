/*
 * Signs a user in from a login and password form. The sign-in button runs signIn, which checks the
 * fields, locks the form and calls Manager.signInUser on an IO thread. The result comes back on
 * the main thread and either hands on to IntentForwardingActivity or shows one of two error texts.
 * onResume and onPause report this screen to ChatApplication in pairs.
 */
package com.m123.chat.android.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen of a visitor with no stored account: signs in with a login and a password, keeps the
 * account for the next starts and hands on to the launcher, whose checks lead to the menu.
 */
public class MainActivity extends ComponentActivity {

	private EditText editTextLogin;
	private EditText editTextPassword;
	private Button buttonSignIn;
	private ProgressBar progressBarSignIn;
	private TextView textViewSignInError;

	private Manager manager;
	private AppPreferences appPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		manager = ChatApplication.getInstance().getManager();
		appPreferences = new AppPreferences(ChatApplication.getContext());

		editTextLogin = findViewById(R.id.editTextLogin);
		editTextPassword = findViewById(R.id.editTextPassword);
		buttonSignIn = findViewById(R.id.buttonSignIn);
		progressBarSignIn = findViewById(R.id.progressBarSignIn);
		textViewSignInError = findViewById(R.id.textViewSignInError);

		buttonSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatApplication.activityPaused();
	}

	private void signIn() {
		// The login is trimmed but the password is not, so a login of only spaces counts as empty
		// while spaces in a password are kept.
		String login = editTextLogin.getText().toString().trim();
		String password = editTextPassword.getText().toString();
		// Empty fields never reach the server; they get the same text as rejected credentials.
		if (login.isEmpty() || password.isEmpty()) {
			showError(R.string.signInFailed);
			return;
		}
		// The button stays disabled until the callback runs, so a second sign-in cannot start
		// while one is pending.
		buttonSignIn.setEnabled(false);
		textViewSignInError.setVisibility(View.GONE);
		ViewUtils.activeProgressBar(progressBarSignIn, true);

		// Subscribed while resumed, AutoDispose disposes this at onPause; the callback then never
		// runs.
		manager.signInUser(appPreferences, login, password)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
				.subscribe(new BiConsumer<CallResult, Throwable>() {
					@Override
					public void accept(CallResult callResult, Throwable throwable) {
						// The form is unlocked before branching, so both the success path and the
						// error paths leave it usable.
						ViewUtils.activeProgressBar(progressBarSignIn, false);
						buttonSignIn.setEnabled(true);
						// The BiConsumer gets either a result or an error, so throwable is tested
						// before callResult is used.
						if (throwable == null && callResult.isSuccess()) {
							// the launcher's checks run again and sign in with the stored account
							startActivity(new Intent(MainActivity.this, IntentForwardingActivity.class));
							finish();
						} else if (throwable != null || callResult.isAbort()) {
							// A thrown error or an aborted call means the server was not reached;
							// any other unsuccessful result means the credentials were refused.
							showError(R.string.signInNoConnection);
						} else {
							showError(R.string.signInFailed);
						}
					}
				});
	}

	private void showError(int textId) {
		textViewSignInError.setText(textId);
		textViewSignInError.setVisibility(View.VISIBLE);
	}
}
