// Stand-in for QuickSDK's user info: the channel user, and what Connect's verification adds to it.
package com.quicksdk.entity;

public class UserInfo {
	private String uid;
	private String userName;
	private String token;
	private String channelToken;
	private String realName;
	private String age;
	private String extra;

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getChannelToken() {
		return channelToken;
	}

	public void setChannelToken(String channelToken) {
		this.channelToken = channelToken;
	}

	/** "1" when real-name verification found an adult, "0" for a minor, empty when unverified. */
	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getExtra() {
		return extra;
	}
}
