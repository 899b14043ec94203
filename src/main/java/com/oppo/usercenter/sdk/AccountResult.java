/*
 * Immutable value object holding the account names and binding flags.
 */
package com.oppo.usercenter.sdk;

/**
 * The account state of the saved login.
 */
public class AccountResult {

	private final String oldUserName;
	private final String accountName;
	private final boolean needBind;
	private final boolean nameModified;
	private final boolean canJump2Bind;

	/**
	 * AccountAgent.getAccountResult passes the user name as both names and false for all three
	 * flags.
	 */
	public AccountResult(String oldUserName, String accountName, boolean needBind,
			boolean nameModified, boolean canJump2Bind) {
		this.oldUserName = oldUserName;
		this.accountName = accountName;
		this.needBind = needBind;
		this.nameModified = nameModified;
		this.canJump2Bind = canJump2Bind;
	}

	public String getOldUserName() {
		return oldUserName;
	}

	public String getAccountName() {
		return accountName;
	}

	public boolean isNeedBind() {
		return needBind;
	}

	public boolean isNameModified() {
		return nameModified;
	}

	public boolean isCanJump2Bind() {
		return canJump2Bind;
	}
}
