package com.m123.chat.android.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.m123.chat.android.library.R;

/**
 * Tells why the profile must be activated before chatting (with the extra
 * "BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER" = "true": it was closed after the activation
 * reminders) and leads back to the sign-in screen.
 */
public class VipEntranceActivity extends ComponentActivity {

	public static final String BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER = "BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_entrance);

		if ("true".equals(getIntent().getStringExtra(BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER))) {
			((TextView) findViewById(R.id.textViewVipEntranceMessage)).setText(R.string.vipEntranceReminderMessage);
		}

		findViewById(R.id.buttonVipEntranceSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VipEntranceActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
