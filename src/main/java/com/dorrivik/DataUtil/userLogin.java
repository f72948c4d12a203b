/*
 * Plain mutable holder with no checks: each setter stores its argument as given, null included,
 * and each getter returns it; isLogined stays 0 until set.
 */
package com.dorrivik.DataUtil;

/**
 * 本地保存的一个登录账号（SQLDAOImpl 的一行）：用户名（手机号）、密码和是否为当前登录账号（1/0）。
 */
public class userLogin {
	private String userName;
	private String userPassword;
	private int isLogined;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public int getIsLogined() {
		return isLogined;
	}

	public void setIsLogined(int isLogined) {
		this.isLogined = isLogined;
	}
}
