/*
 * Holds one user's profile as plain mutable fields, each with a getter and a setter; nothing is
 * checked or converted, so values read back exactly as set and the strings stay null until set.
 */
package com.obdarel.usercard.accountmanagement;

/**
 * 用户个人信息 (the profile AccountUtil reads from the account server and AccountSaveAndReadUtil
 * keeps in user.dat)
 */
public class DalveNixUser {

	private String username;
	private String nickname;
	private String sex;
	private String birthday;
	private String email;
	/**
	 * A primitive, so a profile whose VIP flag was never set reads as not VIP rather than null.
	 */
	private boolean vip;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
