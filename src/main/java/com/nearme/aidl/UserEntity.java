/*
 * Carries a login or registration result (result code, message, user name and token) across
 * process or component boundaries as a Parcelable. writeToParcel and CREATOR must keep the same
 * field order, because the parcel holds only the values, with no names.
 */
package com.nearme.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a login or registration that the SDK hands to its caller.
 */
public class UserEntity implements Parcelable {

	private final int resultCode;
	private final String resultMsg;
	private final String userName;
	private final String token;

	public UserEntity(int resultCode, String resultMsg, String userName, String token) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.userName = userName;
		this.token = token;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	@Override
	public int describeContents() {
		// Zero because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order int, then three strings, must match the reads in createFromParcel.
		dest.writeInt(resultCode);
		dest.writeString(resultMsg);
		dest.writeString(userName);
		dest.writeString(token);
	}

	public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {

		@Override
		public UserEntity createFromParcel(Parcel source) {
			// Java evaluates the arguments left to right, so the reads run in the order the fields
			// were written.
			return new UserEntity(source.readInt(), source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public UserEntity[] newArray(int size) {
			return new UserEntity[size];
		}
	};

	@Override
	public String toString() {
		// The token is left out, so logging this object does not print it.
		return "UserEntity[resultCode=" + resultCode + ", resultMsg=" + resultMsg + ", userName="
				+ userName + "]";
	}
}
