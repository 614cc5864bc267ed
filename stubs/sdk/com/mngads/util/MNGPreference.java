package com.mngads.util;

/** Stand-in for the Bluestack (mngads) SDK's targeting preference: called members only. */
public class MNGPreference {
	private String keyword;

	/** Keywords as "key=value" pairs joined by ';'. */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
