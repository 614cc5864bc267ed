package com.m123.chat.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.stub.ChatStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The start command (run.sh). Starts the chat-server stand-in on 127.0.0.1 (port -Dport, 8123)
 * with the seed stubs/server/seed.txt, then the app under Robolectric as Android does: the
 * launcher intent the manifest declares, the Application it names. The chain then runs; every
 * activity it starts is started in turn, and each screen reached (activity, dialog, toast) is
 * printed with its visible texts. The host's part only: a network without private DNS (-Ddns=host
 * for one, e.g. dns.adguard.com, which the stand-in refuses), the location permission granted when
 * asked, the sign-in form filled from -Dlogin/-Dpassword, a deeplink from -Dug (user id) and -Dsc
 * (screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		ChatStubServer server = new ChatStubServer();
		server.moderationSeconds = 30;
		server.loadSeed("stubs/server/seed.txt");
		server.start(Integer.getInteger("port", 8123));
		Constants.SERVER_URL = server.getBaseUrl();
		Constants.VOICE_PROVIDER_URL = server.getVoiceUrl();
		System.out.println("chat stub server on " + server.getBaseUrl());

		Application app = RuntimeEnvironment.getApplication();
		network(app, System.getProperty("dns"));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String ug = System.getProperty("ug");
		if (ug != null && !ug.isEmpty()) {
			String sc = System.getProperty("sc");
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("chatapp://open?ug=" + ug + (sc == null ? "" : "&sc=" + sc)));
			ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
			intent.setClassName(target.packageName, target.name);
		}
		Activity activity = start(intent);
		Dialog dialog = null;
		ShadowActivity.PermissionsRequest permission = null;
		int toasts = 0;
		boolean signedIn = false;
		while (true) {
			final Activity current = activity;
			final Dialog shownDialog = dialog;
			final ShadowActivity.PermissionsRequest asked = permission;
			final int toastCount = toasts;
			boolean changed = pump(() -> shadowOf(current).peekNextStartedActivity() != null
					|| (ShadowDialog.getLatestDialog() != shownDialog && ShadowDialog.getLatestDialog() != null)
					|| shadowOf(current).getLastRequestedPermission() != asked
					|| ShadowToast.shownToastCount() != toastCount, 10000);
			if (!changed) {
				break;
			}
			if (ShadowToast.shownToastCount() != toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != null) {
				dialog = ShadowDialog.getLatestDialog();
				System.out.println("== dialog ==" + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
			}
			if (shadowOf(activity).getLastRequestedPermission() != permission) {
				permission = shadowOf(activity).getLastRequestedPermission();
				System.out.println("-- permission asked: " + String.join(", ", permission.requestedPermissions) + " (granted)");
				shadowOf(app).grantPermissions(permission.requestedPermissions);
				int[] results = new int[permission.requestedPermissions.length];
				activity.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions, results);
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
					continue;
				}
				if (next.getComponent() == null) {
					System.out.println("-- leaves the app: " + next.getAction() + " " + next.getData());
					continue;
				}
				try {
					activity = start(next);
					permission = null;
				} catch (Throwable t) {
					System.out.println("-- " + next.getComponent().getShortClassName() + " failed to start: " + t);
					break;
				}
			}
			if (!signedIn && activity.getClass().getSimpleName().equals("MainActivity") && System.getProperty("login") != null) {
				signedIn = true;
				System.out.println("-- signs in as " + System.getProperty("login"));
				((EditText) activity.findViewById(R.id.editTextLogin)).setText(System.getProperty("login"));
				((EditText) activity.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
				activity.findViewById(R.id.buttonSignIn).performClick();
			}
		}
		System.out.println("-- no more change on " + activity.getClass().getSimpleName());
		server.stop();
	}

	/** Starts the activity of the intent (created, started, resumed) and prints its screen. */
	static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		pump(() -> false, 300);
		String extras = intent.getExtras() == null ? "" : " " + intent.getExtras();
		System.out.println("== " + type.getSimpleName() + extras + " ==" + texts(activity.getWindow().getDecorView(), new StringBuilder()));
		return activity;
	}

	/** The visible texts of a view tree, one a line (hints of empty fields in brackets). */
	static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (textView.getText().length() > 0) {
				out.append("\n  ").append(textView.getText());
			} else if (textView.getHint() != null) {
				out.append("\n  [").append(textView.getHint()).append("]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Runs the main looper until done or timeout (ms); true when done. */
	public static boolean pump(BooleanSupplier done, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Gives the active network its link properties, with a private DNS host when dns is set. */
	public static void network(Context context, String dns) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties linkProperties = new LinkProperties();
		if (dns != null) {
			linkProperties.setUsePrivateDns(true);
			linkProperties.setPrivateDnsServerName(dns);
		}
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), linkProperties);
	}
}
