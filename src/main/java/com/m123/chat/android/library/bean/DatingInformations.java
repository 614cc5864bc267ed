package com.m123.chat.android.library.bean;

/**
 * What a user looks for: the sex (1 man, 2 woman, 3 both) and the kind of dating (1 fun,
 * 2 serious, 3 both); null when unknown.
 */
public class DatingInformations {

	private Integer sex;
	private Integer type;

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
