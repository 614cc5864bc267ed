/*
 * Holds one user's profile, album items and list-selection flags, and moves all of them through a
 * Parcel. equals and hashCode use only the numeric id, so collections match two User objects with
 * the same id even when their other fields differ. clone copies the fields but shares the lists
 * and nested objects. The Parcel constructor reads in exactly the order writeToParcel writes, so
 * any new field must be added at the same place in both.
 */
package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat user (the signed-in user, a contact, a live user or a bot). Two users are equal when
 * they have the same profile id.
 */
public class User implements Parcelable, Cloneable {

	/**
	 * This is the only key for equals and hashCode. Changing it on a user held in a HashSet or
	 * HashMap makes that entry unreachable.
	 */
	private int id;
	private String persistentId;
	private long volatileId;
	private String nickname;
	/** 0 man, 1 woman. */
	private int sex;
	private boolean connected;
	private int age;
	/** Country code (ISO3). */
	private String country;
	/** Last time on the live, epoch milliseconds (0 unknown). */
	private long lastConnection;
	/** A VIP member. */
	private boolean vip;
	private String latitude;
	private String longitude;
	/** The profile description. */
	private String comment;
	private Integer serviceType;
	/** In centimetres. */
	private Integer height;
	private Integer weight;
	private List<String> interests = new ArrayList<String>();
	private DatingInformations datingInformations;
	/** The profile picture, null when there is none. */
	private Content content;
	/**
	 * Holds items of every album and type together. getContentsAlbums picks out one album and
	 * type.
	 */
	private ArrayList<Content> contentsAlbums = new ArrayList<Content>();
	private boolean showPrivateAlbum;
	/**
	 * The two selection flags are screen state, but they are still parcelled, so they survive
	 * being handed to another screen.
	 */
	private boolean selectedForDeletionBySwipe;
	private boolean selectedForDeletionByLongClick;

	public User() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPersistentId() {
		return persistentId;
	}

	public void setPersistentId(String persistentId) {
		this.persistentId = persistentId;
	}

	public long getVolatileId() {
		return volatileId;
	}

	public void setVolatileId(long volatileId) {
		this.volatileId = volatileId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getLastConnection() {
		return lastConnection;
	}

	public void setLastConnection(long lastConnection) {
		this.lastConnection = lastConnection;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getServiceType() {
		return serviceType;
	}

	public void setServiceType(Integer serviceType) {
		this.serviceType = serviceType;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public List<String> getInterests() {
		return interests;
	}

	public DatingInformations getDatingInformations() {
		return datingInformations;
	}

	public void setDatingInformations(DatingInformations datingInformations) {
		this.datingInformations = datingInformations;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Album items of one album (1 private, 2 public) and one type (0 photo, 1 video).
	 */
	public ArrayList<Content> getContentsAlbums(int status, int type) {
		// A new list is built on each call, so adding to or removing from the result leaves the
		// user's albums unchanged. The Content objects themselves are shared. For example, with
		// items (status 2, type 0), (1, 0) and (2, 1), getContentsAlbums(2, 0) returns only the
		// first.
		ArrayList<Content> list = new ArrayList<Content>();
		for (Content c : contentsAlbums) {
			// The null check must come first. Comparing the Integer type to the int argument
			// unboxes it, and a null type would throw NullPointerException; such items are
			// skipped.
			if (c.getStatus() == status && c.getType() != null && c.getType() == type) {
				list.add(c);
			}
		}
		return list;
	}

	public void addContentAlbum(Content contentAlbum) {
		contentsAlbums.add(contentAlbum);
	}

	public void setShowPrivateAlbum(boolean showPrivateAlbum) {
		this.showPrivateAlbum = showPrivateAlbum;
	}

	public boolean isSelectedForDeletionBySwipe() {
		return selectedForDeletionBySwipe;
	}

	public void setSelectedForDeletionBySwipe(boolean selectedForDeletionBySwipe) {
		this.selectedForDeletionBySwipe = selectedForDeletionBySwipe;
	}

	public boolean isSelectedForDeletionByLongClick() {
		return selectedForDeletionByLongClick;
	}

	public void setSelectedForDeletionByLongClick(boolean selectedForDeletionByLongClick) {
		this.selectedForDeletionByLongClick = selectedForDeletionByLongClick;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		return o instanceof User && ((User) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps equal users in the same hash bucket, as equals requires.
		return id;
	}

	/**
	 * A shallow copy: the lists and the contents are shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Works because the class implements Cloneable. For example, addContentAlbum on the clone
		// also adds the item to the original, since both point to the same contentsAlbums list.
		return super.clone();
	}

	protected User(Parcel in) {
		ClassLoader loader = User.class.getClassLoader();
		id = in.readInt();
		persistentId = in.readString();
		volatileId = in.readLong();
		nickname = in.readString();
		sex = in.readInt();
		connected = in.readInt() != 0;
		latitude = in.readString();
		longitude = in.readString();
		comment = in.readString();
		serviceType = (Integer) in.readValue(loader);
		height = (Integer) in.readValue(loader);
		weight = (Integer) in.readValue(loader);
		// Restores the interests list, including null if null was written.
		interests = in.createStringArrayList();
		// Both dating values are read before the presence flag because they were written in that
		// order. An object is rebuilt only when the flag is 1.
		Integer datingSex = (Integer) in.readValue(loader);
		Integer datingType = (Integer) in.readValue(loader);
		if (in.readInt() != 0) {
			datingInformations = new DatingInformations();
			datingInformations.setSex(datingSex);
			datingInformations.setType(datingType);
		}
		// A null picture written by writeParcelable comes back as null.
		content = in.readParcelable(loader);
		contentsAlbums = in.createTypedArrayList(Content.CREATOR);
		showPrivateAlbum = in.readInt() != 0;
		selectedForDeletionBySwipe = in.readInt() != 0;
		selectedForDeletionByLongClick = in.readInt() != 0;
		// age, country, lastConnection and vip are read last because writeToParcel writes them
		// after the selection flags.
		age = in.readInt();
		country = in.readString();
		lastConnection = in.readLong();
		vip = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(persistentId);
		dest.writeLong(volatileId);
		dest.writeString(nickname);
		dest.writeInt(sex);
		dest.writeInt(connected ? 1 : 0);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(comment);
		dest.writeValue(serviceType);
		dest.writeValue(height);
		dest.writeValue(weight);
		dest.writeStringList(interests);
		dest.writeValue(datingInformations != null ? datingInformations.getSex() : null);
		dest.writeValue(datingInformations != null ? datingInformations.getType() : null);
		// The flag tells a missing DatingInformations apart from one whose sex and type are both
		// null. Without it, the reader would turn an absent object into an empty one.
		dest.writeInt(datingInformations != null ? 1 : 0);
		dest.writeParcelable(content, flags);
		dest.writeTypedList(contentsAlbums);
		dest.writeInt(showPrivateAlbum ? 1 : 0);
		dest.writeInt(selectedForDeletionBySwipe ? 1 : 0);
		dest.writeInt(selectedForDeletionByLongClick ? 1 : 0);
		dest.writeInt(age);
		dest.writeString(country);
		dest.writeLong(lastConnection);
		// This is the last field written. A new field must be appended here and read at the
		// matching place in the Parcel constructor.
		dest.writeInt(vip ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
