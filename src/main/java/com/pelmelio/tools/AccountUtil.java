/*
 * Validates account names, passwords and email addresses for a form, and reports each kind of
 * failure with its own checked exception rather than a false result. The public checks run the
 * private length and regex helpers in a fixed order and stop at the first failure, so a caller
 * learns one reason per call.
 */
package com.pelmelio.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtil {

	/**
	 * Each nested exception carries only a fixed English message, so callers tell failures apart
	 * by the exception type.
	 */
	public static class IllegalAccountLengthExpression extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalAccountLengthExpression(String s) {
			super(s);
		}

	}

	public static class IllegalAccountCharExpression extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalAccountCharExpression(String s) {
			super(s);
		}

	}

	public static class PasswordNotEqualExpression extends Exception {

		private static final long serialVersionUID = 1L;

		public PasswordNotEqualExpression(String s) {
			super(s);
		}

	}

	public static class IllegalPasswordLengthExpression extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalPasswordLengthExpression(String s) {
			super(s);
		}

	}

	public static class IllegalPasswordCharExpression extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalPasswordCharExpression(String s) {
			super(s);
		}

	}

	public static class IllegalEmailExpression extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalEmailExpression(String s) {
			super(s);
		}

	}

	// 校验账号
	public static boolean checkAccount(String account, int minLength,
			int maxLength) throws IllegalAccountLengthExpression,
			IllegalAccountCharExpression {
		// Length is tested before characters, so "ab!" with a minimum of 6 raises the length
		// exception, not the char one. Reaching the return means both checks passed; false is
		// never returned.
		if (!checkLength(account, minLength, maxLength)) {
			throw new IllegalAccountLengthExpression("Account Length Exception");
		} else if (!checkChar(account)) {
			throw new IllegalAccountCharExpression("Account Char Exception");
		}
		return true;
	}

	// 校验邮箱
	public static boolean checkEmail(String email)
			throws IllegalEmailExpression {
		if (!checkEmailChar(email)) {
			throw new IllegalEmailExpression(
					"Email Exception");
		}
		return true;
	}

	// 校验密码
	public static boolean checkPassword(String password, int minLength,
			int maxLength) throws IllegalPasswordLengthExpression,
			IllegalPasswordCharExpression {
		if (!checkLength(password, minLength, maxLength)) {
			throw new IllegalPasswordLengthExpression(
					"Password Length Exception");
		} else if (!checkChar(password)) {
			throw new IllegalPasswordCharExpression("Password Char Exception");
		}
		return true;
	}

	// 校验密码
	public static boolean checkPassword(String password, String passwordRepeat,
			int minLength, int maxLength) throws PasswordNotEqualExpression,
			IllegalPasswordLengthExpression, IllegalPasswordCharExpression {
		// Equality comes first, so mismatched entries are reported even when both are too short. A
		// null password throws NullPointerException here, while a null repeat just counts as not
		// equal.
		if (!password.equals(passwordRepeat)) {
			throw new PasswordNotEqualExpression("Password Not Equal Expression");
		} else if (!checkLength(password, minLength, maxLength)) {
			throw new IllegalPasswordLengthExpression(
					"Password Length Exception");
		} else if (!checkChar(password)) {
			throw new IllegalPasswordCharExpression("Password Char Exception");
		}
		return true;
	}

	// 检查是否满足正则表达式
	private static boolean checkChar(String s) {
		// Accepts one or more ASCII letters or digits only, and matches() needs the whole string
		// to fit; an empty string, spaces, underscores or non-ASCII letters all fail.
		String p = "([a-z]|[A-Z]|[0-9])+";
		Pattern r = Pattern.compile(p);
		Matcher m = r.matcher(s);
		return m.matches();
	}

	// 检查邮箱格式
	private static boolean checkEmailChar(String s) {
		// Separators split the name into runs, so no run of letters can be matched two ways.
		String p = "^[a-z0-9A-Z_-]+([|\\.][a-z0-9A-Z_-]+)*[|\\.]?[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		// The local part allows letters, digits, underscore and hyphen, with single '.' or '|'
		// separators and a letter or digit just before '@'; the domain needs labels ending in '.',
		// each with at most one inner hyphen, then at least two letters.
		Pattern r = Pattern.compile(p);
		Matcher m = r.matcher(s);
		return m.matches();
	}

	// 检查长度
	private static boolean checkLength(String s, int minLength, int maxLength) {
		boolean result = false;
		// Both bounds are inclusive: with 6 and 16, lengths 6 and 16 pass while 5 and 17 fail. A
		// null string throws NullPointerException.
		if (s.length() >= minLength && s.length() <= maxLength) {
			result = true;
		}
		return result;
	}

}
