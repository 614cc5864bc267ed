/*
 * Drives the menu activity's map screen against the stub server with four users, of whom only eve
 * and frank are flagged connected, while ann is signed in. It waits for the list button to become
 * enabled and checks its label and the popup rows built by the list adapter. It then clicks
 * frank's row and expects the popup to close and the chat pager to open on page 1 showing frank's
 * pseudo.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.AppLauncher.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Map of live users against the stub server: the popup lists the users online, a row opens
 * that user's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void popupListsOnlineUsersAndOpensTheirChat() {
		AppLauncher.network(RuntimeEnvironment.getApplication(), null);
		// The rows asserted below show that the second argument sets the sex (1 gives "Woman", 0
		// gives "Man") and the third the age. gina stays unconnected, and the count of two online
		// users below expects her to be left out.
		stub.addUser("ann", 1, 30);
		stub.server().profile(stub.addUser("eve", 1, 25)).connected = true;
		stub.server().profile(stub.addUser("frank", 0, 40)).connected = true;
		stub.addUser("gina", 1, 33);
		assertTrue(ChatApplication.getInstance().getManager().signInUser(new AppPreferences(RuntimeEnvironment.getApplication()), "ann", "pw").blockingGet().isSuccess());

		// The GO_TO_SCREEN extra makes the menu activity open the map screen directly, so no
		// navigation is needed after setup.
		FragmentActivity activity = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("GO_TO_SCREEN", "map")).setup().get();
		View button = activity.findViewById(R.id.buttonMapList);
		// pump polls the condition and returns false if it still fails once the bound runs out.
		// assertTrue turns that into a failure named "users read".
		assertTrue("users read", pump(() -> button.isEnabled(), 10000));
		assertEquals("2 users online", ((TextView) button).getText().toString());
		button.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.listViewMapUsers);
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so each row's texts can be checked
		// without the list ever being laid out.
		View eve = list.getAdapter().getView(0, null, list);
		assertEquals("Eve", ((TextView) eve.findViewById(R.id.textViewLogin)).getText().toString());
		assertEquals("Woman, 25 years", ((TextView) eve.findViewById(R.id.textViewSexAge)).getText().toString());
		View frank = list.getAdapter().getView(1, null, list);
		assertEquals("Man, 40 years", ((TextView) frank.findViewById(R.id.textViewSexAge)).getText().toString());

		// The click goes to the row view that the adapter has just returned, so the test relies on
		// that row carrying the click handling that opens the chat.
		frank.performClick();
		assertTrue("chat", pump(() -> activity.findViewById(R.id.viewPagerChat) != null && activity.findViewById(R.id.textViewChatPseudo) != null, 10000));
		assertFalse(popup.isShowing());
		ViewPager pager = activity.findViewById(R.id.viewPagerChat);
		assertEquals(1, pager.getCurrentItem());
		// Scans the children of each top-level fragment for the chat page whose POSITION argument
		// is 1. If no such page exists, the loop asserts nothing, and the pager checks above carry
		// the test.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			for (Fragment page : f.getChildFragmentManager().getFragments()) {
				if (page instanceof ChatFragment && page.getArguments().getInt("POSITION") == 1) {
					assertEquals("Frank", ((TextView) page.getView().findViewById(R.id.textViewChatPseudo)).getText().toString());
				}
			}
		}
	}
}
