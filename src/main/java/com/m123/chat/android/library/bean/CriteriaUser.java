/*
 * Holds the filters of a live-user search. Only max and onlyConnected have setters, so every other
 * field keeps its default: sex stays -1 (any), the strings stay null and the numbers and flags
 * stay 0 or false. Getters expose all of them for building the request.
 */
package com.m123.chat.android.library.bean;

/**
 * Search criteria for live users (0, false or null = no filter unless noted); the app sets only
 * max and onlyConnected.
 */
public class CriteriaUser {

	/** Page size; 0 or less sends none. */
	private int max;
	/** 0 man, 1 woman; negative = any. */
	private int sex = -1;
	private String nickname;
	private String keyword;
	private boolean onlyUsersWithPicture;
	private boolean onlyWithAlbums;
	private String countryISO3;
	/** Comma-separated department codes. */
	private String department;
	private int ageMin;
	private int ageMax;
	private boolean onlyConnected;
	/**
	 * These five have getters only. Their zero default is the value every search sends.
	 */
	private int serviceType;
	private int datingSex;
	private int datingType;
	private int distanceMin;
	private int distanceMax;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getSex() {
		return sex;
	}

	public String getNickname() {
		return nickname;
	}

	public String getKeyword() {
		return keyword;
	}

	public boolean isOnlyUsersWithPicture() {
		return onlyUsersWithPicture;
	}

	public boolean isOnlyWithAlbums() {
		return onlyWithAlbums;
	}

	public String getCountryISO3() {
		return countryISO3;
	}

	public String getDepartment() {
		return department;
	}

	public int getAgeMin() {
		return ageMin;
	}

	public int getAgeMax() {
		return ageMax;
	}

	public boolean isOnlyConnected() {
		return onlyConnected;
	}

	public void setOnlyConnected(boolean onlyConnected) {
		this.onlyConnected = onlyConnected;
	}

	public int getServiceType() {
		return serviceType;
	}

	public int getDatingSex() {
		return datingSex;
	}

	public int getDatingType() {
		return datingType;
	}

	public int getDistanceMin() {
		return distanceMin;
	}

	public int getDistanceMax() {
		return distanceMax;
	}

}
