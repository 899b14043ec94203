/*
 * Holds the details of a finished registration (a modified flag, uid, user name, password and
 * verify code) and carries them across Parcel boundaries. writeToParcel and
 * CREATOR.createFromParcel move the five fields in one fixed order, so adding or reordering a
 * field means changing both together.
 */
package com.oppo.usercenter.opensdk.register;

import android.os.Parcel;
import android.os.Parcelable;

public class RegSuccessEntity implements Parcelable {
	/**
	 * Defaults are 0 and empty strings, so the getters return non-null values unless a setter
	 * stores null.
	 */
	private int isModified = 0;
	private String uid = "";
	private String username = "";
	private String password = "";
	private String verifyCode = "";

	@Override
	public int describeContents() {
		
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isModified);
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(verifyCode);
	}
	

	public static final Parcelable.Creator<RegSuccessEntity> CREATOR = new Creator<RegSuccessEntity>() {
		
		@Override
		public RegSuccessEntity[] newArray(int size) {
			return new RegSuccessEntity[size];
		}
		
		@Override
		public RegSuccessEntity createFromParcel(Parcel source) {
			// Reads must follow the exact write order: the int first, then uid, username, password
			// and verifyCode.
			int isModified = source.readInt();
			String uid = source.readString();
			String username = source.readString();
			String password = source.readString();
			String verifyCode = source.readString();
			
			RegSuccessEntity regSuccessEntity = new RegSuccessEntity();
			regSuccessEntity.setIsModified(isModified);
			regSuccessEntity.setUid(uid);
			regSuccessEntity.setUsername(username);
			regSuccessEntity.setPassword(password);
			regSuccessEntity.setVerifyCode(verifyCode);
			return regSuccessEntity;
		}
	};
	
	public int getIsModified() {
		return isModified;
	}

	public void setIsModified(int isModified) {
		this.isModified = isModified;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	/**
	 * Returns the same CREATOR instance that Parcel looks up by field name.
	 */
	public static Creator<RegSuccessEntity> getCreator() {
		return CREATOR;
	}
	
}
