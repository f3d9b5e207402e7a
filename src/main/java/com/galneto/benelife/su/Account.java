/*
 * Wi-Fi account frame: adds user length, password length and the joined user and password text to
 * the common SocketData header, and ends the rendered frame with a newline. These fields reach the
 * frame only if the map given at construction names them, since SocketData reads and writes them
 * through reflective getters and setters.
 */
package com.galneto.benelife.su;

import java.text.ParseException;
import java.util.Map;

/**
 * 账号协议
 * */
public class Account extends SocketData {
	private String userLength = "";
	private String passLength = "";
	// usr+pass
	private String account = "";

	private String reserved;

	public Account(String form, Map<Object, Object> newMap)
			throws ParseException {
		super(form, newMap);
	}

	public Account(Map<Object, Object> newMap) {
		super(newMap);
	}

	public Account(Map<Object, Object> newMap, int length) {
		super(newMap, length);
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserLength() {
		return userLength;
	}

	public void setUserLength(String userLength) {
		this.userLength = userLength;
	}

	public String getPassLength() {
		return passLength;
	}

	public void setPassLength(String passLength) {
		this.passLength = passLength;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends SocketData> T getThis() {
		return (T) this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("\n");
		return sb.toString();
	}

}
