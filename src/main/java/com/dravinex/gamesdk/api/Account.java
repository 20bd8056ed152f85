/*
 * Result and data holder shared by the API client and the local account store. toAccount sets only
 * status when a request fails. The profile fields are what ZQConfig saves, while uid and token are
 * the session values the client copies on login and are not saved.
 */
package com.dravinex.gamesdk.api;

/**
 * 账号：请求结果状态、账号资料，以及登录后返回的uid和token
 */
public class Account {
	private int status;
	private String accId;
	private String pwd;
	private String itype;
	private String nickName;
	private String img;
	private String appId;
	private String uid;
	private String token;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
