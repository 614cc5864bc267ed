package com.m123.chat.android.library.utils;

import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the facts of a user (picture, status, pseudo, age, location...) in the views of a row or a
 * screen.
 */
public final class UserUtils {

	/**
	 * @return the nickname as shown on screen: its first letter in capitals
	 */
	public static String getPseudoToDisplay(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			return "";
		}
		return nickname.substring(0, 1).toUpperCase() + nickname.substring(1);
	}

	/**
	 * URL of the user's profile picture at a size (in pixels).
	 */
	static String getProfilePictureUrl(User user, int sizePx) {
		return user.getContent().getExternalUrl() + "&h=" + sizePx;
	}

	/**
	 * Shows the profile picture of the user (it must have one) at sizePx pixels.
	 */
	public static void updateProfilePictureImageView(User user, int sizePx, PictureLoader pictureLoader, ImageView imageView) {
		pictureLoader.loadImage(getProfilePictureUrl(user, sizePx), imageView, false);
	}

	/**
	 * Shows the avatar of the user's sex in place of a profile picture.
	 */
	public static void updateProfileWithAvatarImageView(User user, ImageView imageView) {
		imageView.setTag(null);
		imageView.setImageResource(user.getSex() == 1 ? R.drawable.avatar_woman : R.drawable.avatar_man);
	}

	/**
	 * Online or offline mark.
	 */
	public static void updateStatusImageView(User user, ImageView imageView) {
		imageView.setImageResource(user.getConnected() ? R.drawable.status_online : R.drawable.status_offline);
	}

	public static void updatePseudoTextView(User user, TextView textView) {
		textView.setText(getPseudoToDisplay(user.getNickname()));
	}

	/**
	 * "31 years - FRA" (the country when known).
	 */
	public static void updateLocationAndAgeTextView(User user, TextView textView) {
		String age = getAge(user);
		textView.setText(TextUtils.isEmpty(user.getCountry()) ? age : age + " - " + user.getCountry());
	}

	/**
	 * "Online", else the date of the last connection (empty when unknown).
	 */
	public static void updateLastConnectionDateTextView(User user, TextView textView) {
		if (user.getConnected()) {
			textView.setText(R.string.userOnline);
		}
		else if (user.getLastConnection() > 0) {
			String date = DateFormat.getDateFormat(ChatApplication.getInstance()).format(new Date(user.getLastConnection()));
			textView.setText(ChatApplication.getInstance().getString(R.string.userLastConnection, date));
		}
		else {
			textView.setText("");
		}
	}

	/**
	 * VIP badge, hidden for other users.
	 */
	public static void updateVipImageView(User user, ImageView imageView) {
		imageView.setImageResource(R.drawable.vip_badge);
		imageView.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Icon of the sex the user is looking for (1 men, 2 women, 3 both), hidden when unknown.
	 */
	public static void updateDatingSexImageView(User user, ImageView imageView) {
		Integer sex = user.getDatingInformations() != null ? user.getDatingInformations().getSex() : null;
		if (sex == null || sex < 1 || sex > 3) {
			imageView.setVisibility(View.GONE);
			return;
		}
		imageView.setImageResource(sex == 1 ? R.drawable.search_man : (sex == 2 ? R.drawable.search_woman : R.drawable.search_both));
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * "Woman, 31 years"; only the age when the app is for men only.
	 */
	public static void updateGenderAndAgeTextView(Manager manager, User user, TextView textView) {
		if (manager.isAppOnlyForMan()) {
			textView.setText(getAge(user));
		}
		else {
			String gender = ChatApplication.getInstance().getString(user.getSex() == 1 ? R.string.userWoman : R.string.userMan);
			textView.setText(gender + ", " + getAge(user));
		}
	}

	/**
	 * Where the shown user is: the distance from me when both positions are known (another user),
	 * else the country, else the location label. Used by profile.
	 */
	public static void updateLocationInformationsTextView(User shown, User me, TextView textView) {
		ChatApplication app = ChatApplication.getInstance();
		float[] km = new float[1];
		try {
			Location.distanceBetween(Double.parseDouble(me.getLatitude()), Double.parseDouble(me.getLongitude()),
					Double.parseDouble(shown.getLatitude()), Double.parseDouble(shown.getLongitude()), km);
		}
		catch (RuntimeException e) {
			km = null;
		}
		if (km != null && !shown.equals(me)) {
			textView.setText(app.getString(R.string.profileLocationDistance, Math.round(km[0] / 1000)));
		}
		else {
			textView.setText(TextUtils.isEmpty(shown.getCountry()) ? app.getString(R.string.profileLocationLabel) : shown.getCountry());
		}
	}

	/**
	 * The interests joined with " - ", each in the current language when a string
	 * "interest_&lt;value&gt;" exists, else as stored. Used by profile.
	 */
	public static String getInterestsByLanguage(User user) {
		ChatApplication app = ChatApplication.getInstance();
		ArrayList<String> interests = new ArrayList<>();
		for (String interest : user.getInterests()) {
			int id = app.getResources().getIdentifier("interest_" + interest, "string", app.getPackageName());
			interests.add(id != 0 ? app.getString(id) : interest);
		}
		return TextUtils.join(" - ", interests);
	}

	private static String getAge(User user) {
		return ChatApplication.getInstance().getString(R.string.userAge, user.getAge());
	}
}
