/*
 * Tracks one app package, its authority string and two bit flags in mFlag, one for whether the
 * authority is enabled and one for whether a user is logged in, with that user kept alongside.
 */
package com.elsatix.cloud.framework.obj;

public class ITAAppInfo {
	public static final int FLAG_APP_AUTHORISED = 1;
	public static final int FLAG_USER_LOGIN = 2;
	
	private int mFlag;
	private String mPackageName;
	private String mAuthority;
	private ITAUserInfo mLoginUser;
	
	public ITAAppInfo(String packageName) {
		mPackageName = packageName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public void setAuthority(String authority) {
		mAuthority = authority;
	}

	public String getAuthority() {
		return mAuthority;
	}
	
	public void enableAuthority(boolean enable) {
		// Clearing the bit first lets false turn it off while leaving the login bit untouched.
		mFlag &= ~FLAG_APP_AUTHORISED;
		mFlag |= (enable ? FLAG_APP_AUTHORISED : 0);
	}
	
	public boolean isAuthorityEnabled() {
		return (mFlag & FLAG_APP_AUTHORISED) != 0;
	}

	public void login(ITAUserInfo info) {
		mLoginUser = info;
		mFlag |= FLAG_USER_LOGIN;
	}
	
	/**
	 * Clears both the user and the login bit, so getUserId then returns null.
	 */
	public void logout() {
		mLoginUser = null;
		mFlag &= ~FLAG_USER_LOGIN;
	}
	
	public boolean isUserLogin() {
		return (mFlag & FLAG_USER_LOGIN) != 0;
	}
	
	public String getUserId() {
		return mLoginUser != null ? mLoginUser.getUserId() : null;
	}
	
	public ITAUserInfo getUserInfo() {
		return mLoginUser;
	}
}
