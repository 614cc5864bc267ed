/*
 * Collects each User the parent handler reports through onUser into one list, kept in the order
 * reported, for getUsers.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

import java.util.ArrayList;

/**
 * Reads a list of &lt;user&gt;.
 */
public class SaxUsersHandler extends SaxBeansHandler {

	private ArrayList<User> users = new ArrayList<User>();

	public ArrayList<User> getUsers() {
		return users;
	}

	@Override
	protected void onUser(User user) {
		users.add(user);
	}
}
