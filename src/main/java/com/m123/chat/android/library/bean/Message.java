/*
 * Carries one chat message between screens through a Parcel. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so the two must change together. Nullable fields
 * use writeValue and readValue, so a null id, date or property flag survives the trip as null.
 */
package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat message. Parcelable so that screens can hand it to a dialog fragment.
 */
public class Message implements Parcelable {

	private Long id;
	private String senderPersistentIdentification;
	private String text;
	private Date date;
	private boolean isRead;
	/** True for a message sent automatically. */
	private Boolean propertyMessageSendAuto;
	/** True when the recipient has read this sent message. */
	private Boolean propertyMessageStateRead;
	/** Always an ArrayList (screens cast it). */
	private List<Content> contents = new ArrayList<Content>();

	/**
	 * Leaves every field null or false, except contents, which starts as an empty list.
	 */
	public Message() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSenderPersistentIdentification() {
		return senderPersistentIdentification;
	}

	public void setSenderPersistentIdentification(String senderPersistentIdentification) {
		this.senderPersistentIdentification = senderPersistentIdentification;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public Boolean getPropertyMessageSendAuto() {
		return propertyMessageSendAuto;
	}

	public void setPropertyMessageSendAuto(Boolean propertyMessageSendAuto) {
		this.propertyMessageSendAuto = propertyMessageSendAuto;
	}

	public Boolean getPropertyMessageStateRead() {
		return propertyMessageStateRead;
	}

	public void setPropertyMessageStateRead(Boolean propertyMessageStateRead) {
		this.propertyMessageStateRead = propertyMessageStateRead;
	}

	public List<Content> getContents() {
		return contents;
	}

	protected Message(Parcel in) {
		ClassLoader loader = Message.class.getClassLoader();
		// readValue restores the boxed Long written by writeValue, including null.
		id = (Long) in.readValue(loader);
		senderPersistentIdentification = in.readString();
		text = in.readString();
		Long time = (Long) in.readValue(loader);
		// The date travels as epoch milliseconds. A missing date comes back as null rather than as
		// the epoch.
		date = time != null ? new Date(time) : null;
		// A boolean is stored as an int, 1 for true and 0 for false.
		isRead = in.readInt() != 0;
		propertyMessageSendAuto = (Boolean) in.readValue(loader);
		propertyMessageStateRead = (Boolean) in.readValue(loader);
		// createTypedArrayList returns an ArrayList, which keeps the list type screens rely on.
		// Each item is rebuilt through Content.CREATOR.
		contents = in.createTypedArrayList(Content.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(senderPersistentIdentification);
		dest.writeString(text);
		// The Date is converted to a Long (or null) so readValue can return it without a custom
		// type.
		dest.writeValue(date != null ? date.getTime() : null);
		dest.writeInt(isRead ? 1 : 0);
		dest.writeValue(propertyMessageSendAuto);
		dest.writeValue(propertyMessageStateRead);
		// The item count is written first and each Content follows with its own writeToParcel.
		dest.writeTypedList(contents);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this exact static field name to rebuild a Message from a Parcel.
	 */
	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
