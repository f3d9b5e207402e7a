/*
 * Holds an authentication mode byte and string as public fields, with no behavior.
 */
package com.galneto.benelife.entities;

public class AuthMode {
	public byte mAuthMode;// 认证模式
	public String mAuthString;// 认证字符串
}
