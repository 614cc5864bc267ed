package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media item: a profile picture, an album item or a message content.
 */
public class Content implements Parcelable {

	private String id;
	/** 0 photo, 1 video, 2 voice. */
	private Integer type;
	private String base;
	/** URL of the file; it already has a query string. */
	private String externalUrl;
	/** Album of an album item: 1 private, 2 public (0 otherwise). */
	private int status;

	public Content() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	protected Content(Parcel in) {
		id = in.readString();
		type = (Integer) in.readValue(Integer.class.getClassLoader());
		base = in.readString();
		externalUrl = in.readString();
		status = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeValue(type);
		dest.writeString(base);
		dest.writeString(externalUrl);
		dest.writeInt(status);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Content> CREATOR = new Creator<Content>() {
		@Override
		public Content createFromParcel(Parcel in) {
			return new Content(in);
		}

		@Override
		public Content[] newArray(int size) {
			return new Content[size];
		}
	};
}
