package com.ralvomex.zhipao.core.util;

import android.util.Patterns;

/**
 * Checks of what the user types on the account screens.
 */
public class InputValidator {

	/**
	 * True for a whole e-mail address such as "name@example.com".
	 */
	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Strength by the kinds of characters used (lowercase, uppercase, digits, others): one kind is
	 * weak, two are medium, three or more are strong. The length is checked by the callers.
	 */
	public static PasswordStrength checkStrength(String password) {
		boolean lower = false, upper = false, digit = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			} else {
				other = true;
			}
		}
		int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		if (kinds >= 3) {
			return PasswordStrength.STRONG;
		}
		return kinds == 2 ? PasswordStrength.MEDIUM : PasswordStrength.WEAK;
	}
}
