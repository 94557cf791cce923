package cn.zenvomex.littlesdk.imp.middle.data;

import java.io.Serializable;

/**
 * A saved account; a list of them travels in a Bundle as "account".
 */
public class UserInfo implements Serializable {

	/**
	 * Accounts travel in Bundles as Serializable. Changing this value makes earlier serialized
	 * forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String username;
	/** plain text for accounts, the md5 the server gave for tourists */
	public String password;
	public long logintime;
	public boolean isTourist;
	public boolean isBind;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public void setTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}
}
