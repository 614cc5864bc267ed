package com.m123.chat.android.library.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;

/**
 * Loading of profile pictures and of message or album contents.
 */
public final class PictureUtils {

	/**
	 * Downloads into the loader's cache the profile pictures of the users that have one (blocking:
	 * call on a worker thread), so that the rows show them at once.
	 */
	public static void preLoadProfilePicture(PictureLoader pictureLoader, ArrayList<User> users, int sizePx) {
		for (User user : users) {
			if (user.getContent() != null) {
				pictureLoader.preloadImage(UserUtils.getProfilePictureUrl(user, sizePx));
			}
		}
	}

	/**
	 * Shows a content in picture, sized width x height (pixels or a LayoutParams constant): a
	 * photo, or the first frame of a video with playIcon over it.
	 */
	public static void displayContent(PictureLoader pictureLoader, Content content, int width, int height, ImageView picture, ImageView playIcon) {
		ViewGroup.LayoutParams params = picture.getLayoutParams();
		params.height = height;
		params.width = width;
		picture.setLayoutParams(params);
		boolean video = content.getType() != null && content.getType() == 1;
		playIcon.setVisibility(video ? View.VISIBLE : View.GONE);
		pictureLoader.loadImage(content.getExternalUrl() + (video ? "&f=jpg&masterVideo=True" : "&h=" + Math.max(height, width)), picture, true);
	}
}
