package com.m123.chat.android.library.bean;

/**
 * Search criteria for live users (0, false or null = no filter unless noted).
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

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean isOnlyUsersWithPicture() {
		return onlyUsersWithPicture;
	}

	public void setOnlyUsersWithPicture(boolean onlyUsersWithPicture) {
		this.onlyUsersWithPicture = onlyUsersWithPicture;
	}

	public boolean isOnlyWithAlbums() {
		return onlyWithAlbums;
	}

	public void setOnlyWithAlbums(boolean onlyWithAlbums) {
		this.onlyWithAlbums = onlyWithAlbums;
	}

	public String getCountryISO3() {
		return countryISO3;
	}

	public void setCountryISO3(String countryISO3) {
		this.countryISO3 = countryISO3;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getAgeMin() {
		return ageMin;
	}

	public void setAgeMin(int ageMin) {
		this.ageMin = ageMin;
	}

	public int getAgeMax() {
		return ageMax;
	}

	public void setAgeMax(int ageMax) {
		this.ageMax = ageMax;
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

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getDatingSex() {
		return datingSex;
	}

	public void setDatingSex(int datingSex) {
		this.datingSex = datingSex;
	}

	public int getDatingType() {
		return datingType;
	}

	public void setDatingType(int datingType) {
		this.datingType = datingType;
	}

	public int getDistanceMin() {
		return distanceMin;
	}

	public void setDistanceMin(int distanceMin) {
		this.distanceMin = distanceMin;
	}

	public int getDistanceMax() {
		return distanceMax;
	}

	public void setDistanceMax(int distanceMax) {
		this.distanceMax = distanceMax;
	}
}
